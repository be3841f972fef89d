package com.talrivel.tools;

public final class R {

	public static final class string {
		public static final int app_name = 2131034225;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230721;
	}

}
