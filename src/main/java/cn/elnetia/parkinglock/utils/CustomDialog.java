/*
 * A thin wrapper over AlertDialog.Builder. Each setter forwards its value and returns this for
 * chaining, and create returns the built dialog without showing it, so the caller must call show.
 */
package cn.elnetia.parkinglock.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled message dialog with one button, built through its Builder.
 */
public class CustomDialog {
	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		/**
		 * A null listener is allowed; the platform still dismisses the dialog when the button is
		 * clicked.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Dialog create() {
			return builder.create();
		}
	}
}
