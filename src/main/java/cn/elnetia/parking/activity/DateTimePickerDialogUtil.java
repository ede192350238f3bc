/*
 * Builds and shows a combined date and time picker dialog for an EditText. The pickers start at
 * initDateTime, and the positive button formats the chosen values into the field. The instance
 * only carries the activity and the start text; nothing is kept between calls.
 */
package cn.elnetia.parking.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.example.parkinglock.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从 initDateTime（yyyy年M月d日 HH:mm，解析不了就用现在）开始，
 * 按“设置”把选中的时间以 yyyy-MM-dd HH:mm 写进输入框。
 */
public class DateTimePickerDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickerDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A string that doesn't match the pattern throws ParseException, leaving calendar at
			// the current time.
			calendar.setTime(new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA)
					.parse(initDateTime));
		} catch (ParseException e) {
			// 用现在的时间
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.datetime_picker, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		// Calendar.MONTH and the DatePicker month are both zero-based, so the value passes
		// straight through without adding 1.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		return new AlertDialog.Builder(activity).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Starts from now and sets only year to minute, so the seconds stay those
						// of the click; the output pattern drops them anyway.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						// MM and dd pad to two digits, so day 5 of month 3 is written with -03-05
						// in the middle.
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
								.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
