// Stand-in for GDT's native ad data: the fields and exposure report of one loaded ad.
package com.qq.e.gdtnativead;

import android.view.View;

public interface GDTNativeAdDataRef {

	String getIconUrl();

	String getTitle();

	String getDesc();

	void onExposured(View view);
}
