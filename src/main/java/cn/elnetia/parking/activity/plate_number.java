/*
 * Lets the user build a vehicle plate from tapped province and letter tiles plus a typed tail,
 * checks it, and hands it on to the reservation screen. initview wires the views, reads park
 * details from the launching intent, fills the two character lists and turns each entry into a
 * tile in its FlowLayout. The tiles edit the province field, which holds at most a province
 * character followed by one letter. onClick shows or hides the tile panel; on confirm it joins the
 * province and number fields, validates them with validateCarNum and either starts
 * ReservationActivity or shows a toast, while back returns a result to the caller instead.
 */
package cn.elnetia.parking.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parkinglock.utils.FlowLayout;

import com.example.parkinglock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class plate_number extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private EditText province;
	private EditText number;
	/**
	 * Filled once by addPlist and addLlist and read only when setPlist and setLlist build the
	 * tiles.
	 */
	private ArrayList<String> pro_list = new ArrayList<String>();
	private ArrayList<String> letter_list = new ArrayList<String>();
	private RelativeLayout select_rl;
	private TextView plate_sure;
	private TextView plate_cancel;
	private FlowLayout pro_FlowLayout;
	private FlowLayout letter_FlowLayout;
	/**
	 * Stays null until the confirm button is pressed; back treats null as nothing having been
	 * confirmed.
	 */
	private String plateString;
	private String plateString1;
	private List<String> prounceStrings = new ArrayList<String>();
	private List<String> letterStrings = new ArrayList<String>();
	private List<String> numberStrings = new ArrayList<String>();
	private TextView plate_sureText;
	private boolean firstclick = false;
	private String prakid;
	private String parktype;
	private String parkname;
	private String payForOrder;
	private TextView letter;
	private TextView show_number;
	/**
	 * Starts true and is overwritten by each confirm press with the validation result.
	 */
	boolean flag=true;
	private LinearLayout pronce1_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plate_select);
		initview();

	}

	private void initview() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("车牌管理");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		province = (EditText) findViewById(R.id.prounce1_select);
		number = (EditText) findViewById(R.id.number1_select);
		plate_sureText = (TextView) findViewById(R.id.text_add);
		plate_sureText.setText("确认");
		plate_sureText.setVisibility(View.VISIBLE);
		plate_sureText.setOnClickListener(this);
		province.setOnClickListener(this);
		number.setOnClickListener(this);

		select_rl = (RelativeLayout) findViewById(R.id.plateselect_rl);
		select_rl.setOnClickListener(this);
		plate_sure = (TextView) findViewById(R.id.sure_se);
		plate_sure.setOnClickListener(this);
		plate_cancel = (TextView) findViewById(R.id.cancel_se);
		plate_cancel.setOnClickListener(this);
		pro_FlowLayout = (FlowLayout) findViewById(R.id.pro1_layout);
		letter_FlowLayout = (FlowLayout) findViewById(R.id.letter1_layout);
		pro_FlowLayout.setOnClickListener(this);
		letter_FlowLayout.setOnClickListener(this);
		// TYPE_NULL keeps the soft keyboard from opening, so the province text changes only
		// through the tiles.
		province.setInputType(InputType.TYPE_NULL);
		province.setOnClickListener(this);
		// 获取跳转传递过来的值
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the park fields stay null and are forwarded as null on confirm or back.
		if (bundle != null) {
			prakid = bundle.getString("textIn1");
			parktype = bundle.getString("textIntype");
			parkname = bundle.getString("parkname");
			payForOrder = bundle.getString("payForOrder");
		}
		// 调用添加车牌号信息方法
		addLlist();
		// The lists must be filled before setPlist and setLlist iterate them, or both tile grids
		// would come out empty.
		addPlist();
		// 显示车牌号信息
		setPlist();
		// 显示车牌号信息
		setLlist();

	}

	/**
	 * Makes one clickable tile per province character; each tap rewrites the province field so its
	 * first character is the tapped province and any letter already chosen is kept after it.
	 */
	private void setPlist() {
		for (int i = 0; i < pro_list.size(); i++) {
			final TextView textview = new TextView(this);
			textview.setText(pro_list.get(i));
			textview.setTextAppearance(this, R.style.text_flag_01);
			textview.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.flag_01));
			// Each tile asks for 75 by 75 pixels with weight 1.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(75, 75, 1.0f);
			textview.setLayoutParams(lp);
			textview.setGravity(Gravity.CENTER);
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String text = province.getText().toString();
					// Every character in pro_list is also in validateChi's list, so a
					// one-character text that passes is an earlier province and is replaced.
					// Anything else is a letter and gets the province put in front, e.g. "A" then
					// a tap on 粤 gives "粤A". With two characters the first is swapped, e.g. "京B"
					// plus 粤 gives "粤B".
					switch (text.length()) {
					case 0:
						province.setText(textview.getText());
						break;

					case 1:
						if (validateChi(text.toString())) {
							province.setText(textview.getText());
						} else {
							province.setText(textview.getText() + text);
						}
						break;
					case 2:
						province.setText(textview.getText().toString()
								+ text.substring(1, 2));
						break;
					default:
						break;
					}
				}
			});

			pro_FlowLayout.addView(textview);
		}
	}

	private void addNlist() {
	}

	private void addLlist() {
		letter_list.add("A");
		letter_list.add("B");
		letter_list.add("C");
		letter_list.add("D");
		letter_list.add("E");
		letter_list.add("F");
		letter_list.add("G");
		letter_list.add("H");
		letter_list.add("I");
		letter_list.add("J");
		letter_list.add("K");
		letter_list.add("L");
		letter_list.add("M");
		letter_list.add("N");
		letter_list.add("O");
		letter_list.add("P");
		letter_list.add("Q");
		letter_list.add("R");
		letter_list.add("S");
		letter_list.add("T");
		letter_list.add("U");
		letter_list.add("V");
		letter_list.add("W");
		letter_list.add("X");
		letter_list.add("Y");
		letter_list.add("Z");
	}

	/**
	 * Makes one tile per letter; a tap places the letter after the chosen province, or alone if no
	 * province has been picked yet.
	 */
	private void setLlist() {
		for (int i = 0; i < letter_list.size(); i++) {
			final TextView textview = new TextView(this);
			textview.setText(letter_list.get(i));
			textview.setTextAppearance(this, R.style.text_flag_01);
			textview.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.flag_01));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(75, 75, 1.0f);
			textview.setLayoutParams(lp);
			textview.setGravity(Gravity.CENTER);
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String text = province.getText().toString();
					// Empty gives just the letter; a lone province such as "粤" plus B gives "粤B",
					// while a lone letter is replaced. With two characters the second is swapped,
					// e.g. "粤B" plus C gives "粤C".
					switch (text.length()) {
					case 0:
						province.setText(textview.getText());
						break;

					case 1:
						if (validateChi(text.toString())) {
							province.setText(text + textview.getText());

						} else {
							province.setText(textview.getText());
						}
						break;
					case 2:
						province.setText(text.substring(0, 1)
								+ textview.getText().toString());
						break;
					default:
						break;
					}

				}

			});
			letter_FlowLayout.addView(textview);
		}

	}

	private void addPlist() {
		pro_list.add("京");
		pro_list.add("冀");
		pro_list.add("津");
		pro_list.add("蒙");
		pro_list.add("辽");
		pro_list.add("鲁");
		pro_list.add("晋");
		pro_list.add("吉");
		pro_list.add("苏");
		pro_list.add("皖");
		pro_list.add("豫");
		pro_list.add("陕");
		pro_list.add("黑");
		pro_list.add("沪");
		pro_list.add("浙");
		pro_list.add("赣");
		pro_list.add("鄂");
		pro_list.add("湘");
		pro_list.add("渝");
		pro_list.add("川");
		pro_list.add("甘");
		pro_list.add("宁");
		pro_list.add("闽");
		pro_list.add("粤");
		pro_list.add("桂");
		pro_list.add("贵");
		pro_list.add("云");
		pro_list.add("藏");
		pro_list.add("青");
		pro_list.add("新");
		pro_list.add("琼");
	}

	/**
	 * Dispatches clicks for the title bar, the two input fields, the tile panel buttons and the
	 * confirm button by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 左上角返回键事件
			// The result code tells the caller what came back: 0 with the confirmed plate under
			// textIndex, or 1 with the textIn value.
			if (plateString != null) {
				if (flag) {
					Intent intent = new Intent(this, Instrumentation.ActivityResult.class);
					intent.putExtra("textIndex", plateString);
					intent.putExtra("textIndex1", prakid);
					intent.putExtra("textIntype1", parktype);
					setResult(0, intent);
					plate_number.this.finish();
				} else {
					Intent intent = new Intent(this, Instrumentation.ActivityResult.class);
					intent.putExtra("textIn", plateString1);
					intent.putExtra("textIn1", prakid);
					intent.putExtra("texttype", parktype);
					setResult(1, intent);
					plate_number.this.finish();
				}
			} else {
				Intent intent = new Intent(this, Instrumentation.ActivityResult.class);
				intent.putExtra("textIn", plateString1);
				setResult(1, intent);
				plate_number.this.finish();
			}

			break;
		case R.id.prounce1_select:// 点击省份地区
			// Opens the tile panel with both grids so the province field is filled by tapping.
			select_rl.setVisibility(View.VISIBLE);
			pro_FlowLayout.setVisibility(View.VISIBLE);
			letter_FlowLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.number1_select:// 点击车牌位数事件
			// 激活焦点并弹出软键盘
			firstclick = true;
			// Hides the grids so they do not cover the number field while the keyboard is used.
			pro_FlowLayout.setVisibility(View.GONE);
			letter_FlowLayout.setVisibility(View.GONE);
			number.setFocusable(true);
			number.setFocusableInTouchMode(true);
			number.requestFocus();
			number.findFocus();
			break;
		case R.id.cancel_se:
			// Cancel closes the panel and also empties both fields, discarding the partial plate.
			select_rl.setVisibility(View.GONE);
			pro_FlowLayout.setVisibility(View.GONE);
			letter_FlowLayout.setVisibility(View.GONE);
			// 清空输入框的值
			province.setText("");
			number.setText("");
			break;
		case R.id.sure_se:
			// Sure only closes the panel; the tapped characters stay in the province field.
			select_rl.setVisibility(View.GONE);
			pro_FlowLayout.setVisibility(View.GONE);
			letter_FlowLayout.setVisibility(View.GONE);

			break;
		case R.id.text_add:
			/**
			 * 确认按钮点击事件
			 */
			boolean canDetection = false;
			canDetection = (null != province.getText().toString())
					& (null != number.getText().toString());
			if (canDetection) {
				String provence = province.getText().toString();
				String mnumber = number.getText().toString();
				// For a valid plate the province field supplies two characters and the number
				// field five, e.g. "粤B" + "12345" gives "粤B12345".
				plateString = provence + mnumber;
				// The field flag keeps the result, so back hands on only a plate that passed.
				flag = validateCarNum(plateString);
				// 关闭自己
				if (flag) {
					Intent intent = new Intent();
					intent.setClass(plate_number.this, ReservationActivity.class);
					intent.putExtra("textIndex", plateString);
					intent.putExtra("textIntex1", prakid);
					intent.putExtra("textIntype1", parktype);
					intent.putExtra("parkname", parkname);
					intent.putExtra("payForOrder", payForOrder);
					startActivity(intent);
					plate_number.this.finish();
				} else {
					Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	private void surePlateNumber() {

	}

	/**
	 * Returns true only when carNum is exactly seven characters matching the pattern and its first
	 * character is in the provence list; carNum must be non-null because length() is called on it.
	 */
	public static boolean validateCarNum(String carNum) {
		boolean result  = false;
		String[] provence = {"京","津","冀","晋","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","粤","桂","琼","渝","川","黔","滇","贵","云","藏","陕","甘","青","宁","新","港","澳","蒙"};
		// One character in the CJK range, one uppercase letter, then five characters from A-Z,
		// digits or underscore; "粤B1234" has only four in the tail and fails.
		String	reg = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
		boolean flagProvence = false;
		// An empty string leaves flagProvence false, so the result is false without any substring
		// call.
		if (carNum.length() > 0) {
			flagProvence = Arrays.asList(provence).contains(carNum.substring(0, 1));
		}
		try {
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(carNum);
			if (m.matches() && flagProvence) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only for a single character that is both in the CJK range and in the provence list; "粤"
	 * passes, while "A" and "粤B" fail, which is what the tile handlers rely on to tell a lone
	 * province from a lone letter.
	 */
	public static boolean validateChi(String chinString) {
		boolean result  = false;
		String[] provence = {"京","津","冀","晋","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","粤","桂","琼","渝","川","黔","滇","贵","云","藏","陕","甘","青","宁","新","港","澳","蒙"};
		String	reg = "[\u4e00-\u9fa5]{1}";
		boolean flagProvence = false;
		if (chinString.length() > 0) {
			flagProvence = Arrays.asList(provence).contains(chinString.substring(0, 1));
		}
		try {
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(chinString);
			if (m.matches() && flagProvence) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
