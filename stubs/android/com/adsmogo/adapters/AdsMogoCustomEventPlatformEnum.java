// Stand-in for AdsMogo's custom ad platform ids.
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
	AdsMogoCustomEventPlatform_1, AdsMogoCustomEventPlatform_2, AdsMogoCustomEventPlatform_3
}
