/*
 * Draws a toggle from a background bitmap and a knob bitmap named by styled attributes, both
 * scaled in initAttrs before any measuring or drawing. A drag moves the knob by each move's delta,
 * clamped to its travel by change(). On release, changeState() snaps it to the nearer end and
 * calls the listener only if the state differs from the one at press. setChecked moves the knob
 * without calling the listener.
 */
package cn.elnetia.parking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.parkinglock.R;

public class SlideSwitch extends View implements View.OnTouchListener {
	private Paint paint;
	private Bitmap bgBmp, btnBmp;

	/** 当前开关的状态 */
	public boolean switchState = false;
	private boolean State_before = false;

	private int btnLeft = 0;// 滑块左侧偏移
	private int downX;
	private int lastX;// 最后一次记录的位置
	private int mWidth;
	private int mHeight;
	private int mbtWidth;
	private int dis;
	/**
	 * Knob travel in px and the largest btnLeft, set in initAttrs to mWidth - mHeight - 1, for
	 * example 119 for a 200x80 switch.
	 */
	private int juli;
	private Context context;
	/**
	 * 构造方法
	 */
	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
		initAttrs(attrs);// 获取自定义属性
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画背景
		canvas.drawBitmap(bgBmp, 0.0f, 0.0f, paint);
		// 画滑块
		canvas.drawBitmap(btnBmp, btnLeft+10, 10.0f, paint);
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnTouchListener(this);
	}

	// 初始化自定义属性
	public void initAttrs(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.SlideSwitch);
		// Both images must be set: an id of 0 decodes no bitmap, and the size reads below then
		// fail.
		int bgId = typedArray.getResourceId(R.styleable.SlideSwitch_slideBackground, 0);
		int btnbgId = typedArray.getResourceId(R.styleable.SlideSwitch_slideButton, 0);

		bgBmp = BitmapFactory
				.decodeResource(getResources(), bgId);
		btnBmp = BitmapFactory
				.decodeResource(getResources(), btnbgId);

		int bgHeight = bgBmp.getHeight();
		int bgWidth = bgBmp.getWidth();
		// 获取自定义控件宽度和高度
		mWidth = (int) typedArray.getDimension(R.styleable.SlideSwitch_slideWidth, 0.0f);
		mHeight = (int) typedArray.getDimension(R.styleable.SlideSwitch_slideHeight, 0.0f);
		mbtWidth = (int) typedArray.getDimension(R.styleable.SlideSwitch_slideButtonWidth, 0.0f);
		// A zero dimension means the attribute was not given, so the bitmap's own size is used.
		if(mWidth==0.0f){
			mWidth=bgBmp.getWidth();
		}
		if(mHeight==0.0f){
			mHeight=bgBmp.getHeight();
		}
		if(mbtWidth==0.0f){
			mbtWidth = btnBmp.getWidth();
		}
		bgBmp = Bitmap.createScaledBitmap(bgBmp, mWidth, mHeight, true);
		btnBmp = Bitmap.createScaledBitmap(btnBmp, mHeight-20, mHeight-20, true);
        juli = mWidth-mHeight+5-6;

		typedArray.recycle();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			lastX = downX;
			State_before = switchState;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is taken from the previous event, not from the press, so btnLeft adds up
			// the drag: lastX 50 and x 62 move the knob 12 px.
			dis = (int) (event.getX()-lastX);
			lastX =(int)event.getX();
			btnLeft +=dis;
			change();
			break;
		case MotionEvent.ACTION_UP:
			lastX = (int) event.getX();
			changeState();
			break;
		}
		return true;
	}

	/**
	 * 根据滑块位置确定开关状态
	 */
	public void changeState() {
		int spaceWidth = lastX - downX;
		// Integer halving picks the end: with juli 119 the midpoint is 59, so btnLeft 59 turns the
		// switch on and 58 turns it off.
		if (btnLeft >= juli / 2) {
			btnLeft = juli;
			switchState = true;
		} else if (btnLeft < juli / 2) {
			btnLeft = 0;
			switchState = false;
		}
		// The comparison is with the state saved on ACTION_DOWN, so a drag that ends where it
		// began notifies nobody.
		if (switchState == State_before) {
			Log.i("debug-SlideSwitch", "啥也不执行哦");
		} else {
			if (mListener != null) {
				mListener.onChange(this, switchState);
			}
		}
		invalidate();// 刷新界面
		dis=0;
	}
	/**
	 * 跟随移动
	 */
	public void change(){
		if(btnLeft>juli){
			btnLeft = juli;
		}
		if(btnLeft<0){
			btnLeft = 0;
		}
		invalidate();
	}
	/** 滑动监听事件 */
	public interface OnChangedListener {
		void onChange(SlideSwitch slideSwitch, boolean checkState);
	}

	public void setOnChangedListener(OnChangedListener slideListener) {
		mListener = slideListener;
	}

	/** 滑动监听事件 */
	private OnChangedListener mListener = null;

	/** 设置开关状态 */
	public void setChecked(boolean b) {
		if (b) {
			btnLeft = juli;
		} else {
			btnLeft = 0;
		}
		switchState = b;
		invalidate();
	}
}
