package com.talrivel.tools.sharetwlib;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.talrivel.accountkit.data.JXShareArg;

public class JXShare {

	/** The argument with its bitmap loaded from imgPath (null when the file is no image). */
	public static JXShareArg getFinalJXShareArg(Activity activity, JXShareArg arg) {
		arg.bitmap = BitmapFactory.decodeFile(arg.imgPath);
		return arg;
	}
}
