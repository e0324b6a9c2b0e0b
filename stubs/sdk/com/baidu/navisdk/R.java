// Stand-in for the navigation SDK's resource ids: each names a resource the app ships, of the kind the call needs
// (anims for transitions, drawables for icons); not the real library.
package com.baidu.navisdk;

public final class R {
	public static final class anim {
		public static final int nsdk_anim_rg_routeinfo_slide_out_top = com.example.liabarpersonal.R.anim.slide_right_in;
		public static final int nsdk_anim_rg_slide_in_left = com.example.liabarpersonal.R.anim.slide_right_out;
		public static final int nsdk_anim_rg_menu_exit = com.example.liabarpersonal.R.anim.slide_left_in;
		public static final int nsdk_anim_rg_routeinfo_slide_in_top = com.example.liabarpersonal.R.anim.slide_left_out;
	}

	public static final class drawable {
		// device with onLine "0", which the app's other device lists show as online
		public static final int nsdk_drawable_rg_assist_trafficlightcamera = com.example.liabarpersonal.R.drawable.dev_menu_icon;
		// any other onLine value: offline
		public static final int nsdk_drawable_rg_assist_tunnel = com.example.liabarpersonal.R.drawable.dev_menu_icon_lx;
	}
}
