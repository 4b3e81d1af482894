/*
 * Stands for the phone's own TabHost. Robolectric's TabHost shadow (and its TabSpec shadow) fakes
 * addTab()/getTabWidget()/setIndicator() and never adds tab views; these empty shadows replace
 * them, so the real android.widget.TabHost code runs for PlayerPalylistActivity. Listed in
 * src/test/resources/robolectric.properties.
 */
package com.dravenor.trialanyplayer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
