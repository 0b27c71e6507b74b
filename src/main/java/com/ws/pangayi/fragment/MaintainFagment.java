/*
 * Shows a fixed layout whose call icon places a phone call to a fixed number through ACTION_CALL.
 * It keeps no state and loads no data.
 */
package com.ws.pangayi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseFragment;

public class MaintainFagment extends BaseFragment {
	@Override
	protected int getContentViewID() {
		return R.layout.home_manager_layout;
	}

	@Override
	protected void initWidget(View root, Bundle savedInstanceState) {
		// The call icon is the only widget given behaviour, and addData is left empty.
		ImageView call = (ImageView) root.findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:4000000002"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void addData() {
	}
}
