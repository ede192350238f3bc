/*
 * Draws a toggle from fixed on, off and knob images, centred on a point set through setWidth and
 * setHeight rather than by layout. onTouch writes the knob position nowX, measured from the
 * background's left edge, along with the drag flag and the state. onDraw reads these to pick the
 * background and place the knob. A release at or past half the background width turns the switch
 * on, and the listener hears only a state that differs from the one at press.
 */
package cn.elnetia.parking.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.parkinglock.R;

public class WiperSwitch extends View implements View.OnTouchListener {

	private Bitmap slipper_btn;
	private Bitmap bg_on;
	private Bitmap bg_off;
	private float nowX;
	private float nowY;
	private float downX;
	private float downY;

	private RectF rect_bg = null;
	private Paint paint_bg = null;

	private OnChangedListener listener;
	private boolean onSlip = false;
	private boolean nowStatus = false;
	private boolean beforeStatus = false;
	/**
	 * Set only by setWidth and setHeight; while they are 0, the switch centres on the view's
	 * top-left corner.
	 */
	private int width;
	private int height;

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public void init() {
		bg_on = BitmapFactory
				.decodeResource(getResources(), R.drawable.lock_lockbtn);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.open1);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_btn);
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bg_on != null) {
			// Both backgrounds are drawn into this bg_on-sized rect. With width 400, height 100
			// and a 200x80 image, it spans (100,10) to (300,90).
			rect_bg = new RectF(width / 2 - bg_on.getWidth() / 2, height / 2
					- bg_on.getHeight() / 2, width / 2 + bg_on.getWidth() / 2,
					height / 2 + bg_on.getHeight() / 2);
			paint_bg = new Paint();
			
			// With a 200 px background, nowX below 100 shows the off image.
			if (nowX < bg_on.getWidth() / 2) {
				canvas.drawBitmap(bg_off, null, rect_bg, paint_bg);
			} else {
				canvas.drawBitmap(bg_on, null, rect_bg, paint_bg);
			}
			float x = 0;
			if (onSlip) {
				if (nowX >= bg_on.getWidth()) {
					// The knob's right end stops a tenth of its width short: 200 - 60 - 6 = 134
					// for a 60 px knob.
					x = bg_on.getWidth() - slipper_btn.getWidth()
							- slipper_btn.getWidth() / 10;
				} else {
					x = nowX;
				}
			} else {
				if (nowStatus) {
					x = bg_on.getWidth() - slipper_btn.getWidth()
							- slipper_btn.getWidth() / 10;
					Log.e("asd", "kuandu" + x);
				} else {
					x = 0;
				}
			}
			// Clamps x to the left edge or to the right end; a value such as 137, between 134 and
			// 140, passes unchanged.
			if (x < 0) {
				x = 0;
			} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
				x = bg_on.getWidth() - slipper_btn.getWidth()
						- slipper_btn.getWidth() / 10;
			}
			// Adds a twentieth of the knob size as an inset, 3 px for a 60 px knob.
			canvas.drawBitmap(slipper_btn, width / 2 + x - bg_on.getWidth() / 2
					+ slipper_btn.getWidth() / 20, height / 2-bg_on.getHeight()/2+slipper_btn.getHeight()/20, paint_bg);
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beforeStatus = nowStatus;
			if ((event.getX() < width / 2 - bg_on.getWidth() / 2)
					|| (event.getX() > width / 2 - bg_on.getWidth() / 2
							+ bg_on.getWidth())
					|| (event.getY() < height / 2 - bg_on.getHeight() / 2)
					|| (event.getY() > height / 2 - bg_on.getHeight() / 2
							+ bg_on.getHeight())) {
				// 按下点不在开关范围内，不处理本次触摸
				Log.e("asd", event.getY() + "无效");
				// Returning false passes the press on to onTouchEvent; if that does not consume
				// it, no later events of the gesture arrive.
				return ret;
			} else {
				onSlip = true;
				downX = event.getX();
				Log.e("asd", "down+x" + downX);
				// nowX is measured from the background's left edge, as onDraw reads it.
				nowX = downX - (width / 2 - bg_on.getWidth() / 2);
				downY = event.getY();
				nowY = downY;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// No clamping here; onDraw limits the knob.
			nowX = event.getX() - (width / 2 - bg_on.getWidth() / 2);
			nowY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			// Releasing at or past half the background width turns the switch on; the touch x is
			// taken from the background's left edge.
			if (event.getX() - (width / 2 - bg_on.getWidth() / 2) >= bg_on.getWidth() / 2) {
				// Parks the knob at the right end, measured without the tenth-width gap that
				// onDraw keeps.
				nowX = bg_on.getWidth() - slipper_btn.getWidth();
				if (nowX == bg_on.getWidth() - slipper_btn.getWidth()) {
					nowStatus = true;
					Log.e("asd", "生效" + nowX);
				}
			} else {
				nowStatus = false;
				nowX = 0;
			}
			// Only a change from the state saved on ACTION_DOWN reaches the listener.
			if (beforeStatus != nowStatus) {
				if (listener != null) {
					listener.OnChanged(this, nowStatus);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// The gesture was taken away: the knob goes back to the state it had.
			onSlip = false;
			nowX = nowStatus ? bg_on.getWidth() - slipper_btn.getWidth() : 0;
			invalidate();
			break;
		default:
			break;
		}
		Log.e("asds", " ===" + (event.getX() - downX));
		Log.e("asds", "downx====" + downX);
		Log.e("asds", "+++" + bg_on.getWidth() / 4);
		// Both branches consume the event; besides release and cancel, a redraw happens only after
		// moving 4 px or more from the press point.
		if (Math.abs(event.getX() - downX) < 4) {
			ret = true;
		} else {
			invalidate();
			ret = true;
		}
		return ret;
	}

	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wipeSwitch, boolean checkState);
	}
	/**滑动监听事件*/
    public void setOnChangedListener(OnChangedListener listener) {  
        this.listener=listener;  
    }
    /**设置开关状态*/
    public void setChecked(boolean checked){
    	
        // Here nowX only steers the background, because onDraw places the knob from nowStatus when
        // not sliding. For images of equal width, bg_off's full width is past the halfway mark, so
        // the on image shows.
        if (checked) {  
            nowX=bg_off.getWidth();  
        }else {  
            nowX=0;  
        }  
        nowStatus=checked;
        invalidate();
    }
}
