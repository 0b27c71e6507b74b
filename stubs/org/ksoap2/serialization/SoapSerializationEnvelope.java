// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (not served by any registry).
// Writes the outgoing SoapObject as a SOAP 1.1 envelope and reads a reply's body element back into
// bodyIn as a SoapObject whose properties are the texts of that element's children.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** true: the properties are written in the method's namespace, as .NET services expect. */
	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;

	/** version: ksoap2's SOAP version constant (100, 110); both are written as SOAP 1.1. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the envelope holding the output SoapObject. */
	public void write(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
			String name = bodyOut.propertyNames.get(i);
			Object value = bodyOut.propertyValues.get(i);
			sb.append('<').append(name).append('>');
			if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads a reply envelope. Its body's first element becomes bodyIn; a SOAP fault is thrown as an
	 * IOException carrying the faultstring.
	 */
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element result = body == null ? null : firstChild(body, null);
		if (result == null) {
			throw new IOException("SOAP reply without a body element");
		}
		if ("Fault".equals(result.getLocalName())) {
			Element faultString = firstChild(result, "faultstring");
			// ksoap2 throws a SoapFault, an IOException subclass that also carries faultcode and
			// detail; this stub throws a plain IOException with only the faultstring, which a
			// catch of SoapFault will not receive.
			throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
		}
		SoapObject soapObject = new SoapObject(result.getNamespaceURI(), result.getLocalName());
		for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// Every child becomes its text as a String, with nested elements flattened into
				// one string; ksoap2 gives a SoapPrimitive for a simple child and a nested
				// SoapObject for a complex one.
				soapObject.addProperty(n.getLocalName(), n.getTextContent());
			}
		}
		bodyIn = soapObject;
	}

	/** The first child element with the given local name (any name when null). */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
