/*
 * Builds a two-button dialog whose texts are fixed at construction and applied in onCreate, when
 * the layout is inflated. A click on either button is forwarded to whatever listener is set at
 * that moment. Neither button dismisses the dialog itself, so the listener has to call dismiss.
 */
package cn.elnetia.parkinglock.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.parkinglock.R;

/**
 * A dialog with a title, a message, a confirm and a cancel button; the buttons call the listener.
 */
public class ConfirmDialog extends Dialog {
	private final String title;
	private final String content;
	private final String confirmText;
	/**
	 * Read at click time rather than in onCreate, so setClicklistener works before or after show;
	 * while it is null, clicks do nothing.
	 */
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public ConfirmDialog(Context context, String title, String content, String confirmText) {
		super(context);
		this.title = title;
		this.content = content;
		this.confirmText = confirmText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView: Android accepts window features only before content
		// is added and throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		((TextView) findViewById(R.id.confirm_title)).setText(title);
		((TextView) findViewById(R.id.confirm_content)).setText(content);
		TextView ok = (TextView) findViewById(R.id.confirm_ok);
		ok.setText(confirmText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
