/*
 * Plain data holder with five public string fields and no behaviour.
 */
package com.ws.pangayi.enity;

public class DotEnity {
	public String address;
	public String dotPlace;
	public String name;
	public String Specialty;
	public String img;
}
