/*
 * Draws a checkbox as a sliding switch built from five bitmaps named by styled attributes: a
 * track, a mask kept within the track's pixels, a frame, and a normal or pressed thumb. A short
 * tap becomes performClick; any other press drags the thumb, and on release the thumb animates to
 * the nearer end. The animation steps through FrameAnimationController and ends in
 * setCheckedDelayed, so the checked state changes only once the thumb reaches an end. Positions
 * are the thumb's centre in pixels, with the checked end on the left.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obratix.android.utils.AttrResIds;

public class SwitchButton extends CheckBox {
    /**
     * True while the frame runnable should keep stepping; cleared when the thumb reaches either
     * end.
     */
    boolean animating;
    float animatedPosition;
    /**
     * Pixels per second; negative moves toward the checked (left) end.
     */
    float animationSpeed;
    float uncheckedPosition;
    float checkedPosition;
    /**
     * Thumb centre, kept between checkedPosition and uncheckedPosition. thumbOffsetX is the same
     * position given as the thumb's left edge, which the drawing code uses.
     */
    float thumbPosition;
    float thumbOffsetX;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener widgetCheckedChangeListener;
    private Paint paint;
    /**
     * The switch keeps its own state; isChecked and setChecked use this field rather than the base
     * class's state.
     */
    private boolean checked;
    /**
     * Layer alpha for onDraw, set to 255 when enabled and 127 when disabled.
     */
    private int alpha;
    private float animationDistance;
    private float verticalPadding;
    private ViewParent parentView;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Upper bound in milliseconds for a press to count as a tap.
     */
    private int pressTimeout;
    private int touchSlop;
    /**
     * Resting end of the thumb at ACTION_DOWN; the drag adds the finger's horizontal travel to it.
     */
    private float dragStartPosition;
    /**
     * True means the dragged thumb is on the unchecked half. Only ACTION_MOVE writes it, so a
     * release after no movement reads the value left by an earlier drag, false at first.
     */
    private boolean pendingChecked;
    /**
     * Guards the listener calls in setChecked against re-entry from a listener.
     */
    private boolean notifyingListeners;
    private Bitmap maskBitmap;
    private Bitmap normalThumbBitmap;
    private Bitmap pressedThumbBitmap;
    private Bitmap borderBitmap;
    private Bitmap trackBitmap;
    private Bitmap currentThumbBitmap;
    private float thumbWidth;
    private float trackWidth;
    private float trackHeight;
    /**
     * Created once on the first tap and reused by later taps.
     */
    private Runnable performClickTask;
    private PorterDuffXfermode srcInMode;
    /**
     * Track-sized area shifted down by verticalPadding; the layer and every bitmap are drawn in
     * it.
     */
    private RectF layerBounds;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.alpha = 255;
        this.checked = false;
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        Resources resources = context.getResources();
        // getResourceId indices follow this attribute order: 0 mask, 1 normal thumb, 2 highlighted
        // thumb, 3 frame, 4 background.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{AttrResIds.attrMask, AttrResIds.attrThumbNormal, AttrResIds.attrThumbHighlight, AttrResIds.attrFrame, AttrResIds.attrBackground});
        // A tap must end within the pressed-state duration plus the tap timeout.
        this.pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.maskBitmap = BitmapFactory.decodeResource(resources, array.getResourceId(0, 0));
        this.normalThumbBitmap = BitmapFactory.decodeResource(resources, array.getResourceId(1, 1));
        this.pressedThumbBitmap = BitmapFactory.decodeResource(resources, array.getResourceId(2, 2));
        this.borderBitmap = BitmapFactory.decodeResource(resources, array.getResourceId(3, 3));
        this.trackBitmap = BitmapFactory.decodeResource(resources, array.getResourceId(4, 4));
        this.currentThumbBitmap = this.normalThumbBitmap;
        // Offsets for both thumbs are derived from the pressed thumb's width.
        this.thumbWidth = this.pressedThumbBitmap.getWidth();
        this.trackWidth = this.trackBitmap.getWidth();
        this.trackHeight = this.trackBitmap.getHeight();
        // Positions are thumb centres at the two ends of the track. E.g. a 100px track and a 40px
        // thumb give 80 unchecked and 20 checked.
        this.uncheckedPosition = this.trackWidth - this.thumbWidth / 2f;
        this.checkedPosition = this.thumbWidth / 2f;
        this.thumbPosition = this.checked ? this.checkedPosition : this.uncheckedPosition;
        this.thumbOffsetX = this.thumbPositionToOffset(this.thumbPosition);
        float density = this.getResources().getDisplayMetrics().density;
        // 350 dp per second converted to pixels and rounded; e.g. density 2 gives 700 px/s.
        this.animationDistance = ((float)((int)(density * 350f + 0.5f)));
        // 5 dp of padding above and below the track; density 2 gives 10 px.
        this.verticalPadding = ((float)((int)(density * 5f + 0.5f)));
        this.layerBounds = new RectF(0f, this.verticalPadding, ((float)this.trackBitmap.getWidth()), ((float)(this.trackBitmap.getHeight() + this.verticalPadding)));
        this.srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        array.recycle();
    }

    private float thumbPositionToOffset(float position) {
        return position - this.thumbWidth / 2f;
    }

    /**
     * Starts a frame loop that moves the thumb 16 ms worth of distance per step, assuming 16 ms
     * per frame rather than measuring elapsed time; true heads left to the checked end. The first
     * step runs synchronously, and each later step is requested from FrameAnimationController
     * until the thumb reaches an end, where it is clamped and setCheckedDelayed records the state.
     * E.g. at 700 px/s each step moves 11.2 px, so 60 px of travel takes 6 steps. After the final
     * clamp one more frame is requested, and it returns at once because animating is false.
     */
    private void animateToState(boolean pendingChecked) {
        this.animating = true;
        this.animationSpeed = pendingChecked ? -this.animationDistance : this.animationDistance;
        this.animatedPosition = this.thumbPosition;
        Runnable animation = new Runnable() {
            @Override
            public final void run() {
                if(SwitchButton.this.animating) {
                    SwitchButton.this.animatedPosition += SwitchButton.this.animationSpeed * 16f / 1000f;
                    if(SwitchButton.this.animatedPosition <= SwitchButton.this.checkedPosition) {
                        SwitchButton.this.animating = false;
                        SwitchButton.this.animatedPosition = SwitchButton.this.checkedPosition;
                        SwitchButton.this.setCheckedDelayed(true);
                    }
                    else if(SwitchButton.this.animatedPosition >= SwitchButton.this.uncheckedPosition) {
                        SwitchButton.this.animating = false;
                        SwitchButton.this.animatedPosition = SwitchButton.this.uncheckedPosition;
                        SwitchButton.this.setCheckedDelayed(false);
                    }

                    SwitchButton.this.thumbPosition = SwitchButton.this.animatedPosition;
                    SwitchButton.this.thumbOffsetX = SwitchButton.this.thumbPositionToOffset(SwitchButton.this.thumbPosition);
                    SwitchButton.this.invalidate();
                    FrameAnimationController.requestAnimationFrame(this);
                }
            }
        };

        animation.run();
    }

    /**
     * Posts the change 10 ms later, so setChecked and its listeners run in a later message rather
     * than inside the frame callback.
     */
    final void setCheckedDelayed(final boolean pendingChecked) {
        this.postDelayed(new Runnable() {
            public void run() {
                setChecked(pendingChecked);
            }
        }, 10);
    }

    public boolean isChecked() {
        return this.checked;
    }

    protected void onDraw(Canvas canvas) {
        // The layer alpha dims the whole control when disabled, and restore() composites the layer.
        canvas.saveLayerAlpha(this.layerBounds, this.alpha, Canvas.ALL_SAVE_FLAG);
        // Order matters: the track is drawn first, so the SRC_IN mask appears only where track
        // pixels exist. The mode is then reset so the frame and thumb draw normally on top.
        canvas.drawBitmap(this.trackBitmap, 0f, this.verticalPadding, this.paint);
        this.paint.setXfermode(this.srcInMode);
        canvas.drawBitmap(this.maskBitmap, this.thumbOffsetX, this.verticalPadding, this.paint);
        this.paint.setXfermode(null);
        canvas.drawBitmap(this.borderBitmap, 0f, this.verticalPadding, this.paint);
        canvas.drawBitmap(this.currentThumbBitmap, this.thumbOffsetX, this.verticalPadding, this.paint);
        canvas.restore();
    }

    /**
     * Ignores the parent's measure specs. E.g. a 60 px high track with 10 px padding measures 80
     * px high, and the width is always the track's width.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(((int)this.trackWidth), ((int)(this.trackHeight + 2f * this.verticalPadding)));
    }

    /**
     * Every action is handled whatever the enabled state; the return value only tells the caller
     * whether the event was consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean pastMiddle = true;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Distances from the last ACTION_DOWN point; only the ACTION_UP branch uses them.
        float dx = Math.abs(x - this.lastTouchX);
        float dy = Math.abs(y - this.lastTouchY);
        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                // Keeps a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                this.parentView = this.getParent();
                if(this.parentView != null) {
                    this.parentView.requestDisallowInterceptTouchEvent(true);
                }

                this.lastTouchX = x;
                this.lastTouchY = y;
                this.currentThumbBitmap = this.pressedThumbBitmap;
                // A drag starts from the resting end for the current state, not from a
                // mid-animation position.
                this.dragStartPosition = this.checked ? this.checkedPosition : this.uncheckedPosition;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.currentThumbBitmap = this.normalThumbBitmap;
                float pressDuration = event.getEventTime() - event.getDownTime();
                // A tap stays within the touch slop on both axes and ends within pressTimeout.
                // Anything else, a drag or a long hold, settles the thumb to an end.
                if(dy < this.touchSlop && dx < this.touchSlop && pressDuration < this.pressTimeout) {
                    if(this.performClickTask == null) {
                        this.performClickTask = new Runnable() {
                            public final void run() {
                                SwitchButton.this.performClick();
                            }
                        };
                    }

                    // post returns false when the view has no attached handler; the click then
                    // runs at once.
                    if(!this.post(this.performClickTask)) {
                        this.performClick();
                    }
                }
                else {
                    this.animateToState(!this.pendingChecked);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The thumb follows the finger's travel since ACTION_DOWN and is then clamped to
                // the track ends.
                this.thumbPosition = this.dragStartPosition + event.getX() - this.lastTouchX;
                if(this.thumbPosition >= this.uncheckedPosition) {
                    this.thumbPosition = this.uncheckedPosition;
                }

                if(this.thumbPosition <= this.checkedPosition) {
                    this.thumbPosition = this.checkedPosition;
                }

                // Midpoint test: e.g. ends at 20 and 80 give 50, so a thumb at 51 leaves
                // pastMiddle true and a thumb at 50 or less sets it false.
                if(!(this.thumbPosition > this.checkedPosition + (this.uncheckedPosition - this.checkedPosition) / 2f)) {
                    pastMiddle = false;
                }

                this.pendingChecked = pastMiddle;
                this.thumbOffsetX = this.thumbPositionToOffset(this.thumbPosition);
            }
        }

        this.invalidate();
        return this.isEnabled();
    }

    /**
     * Animates to the opposite state instead of toggling at once; the checked value changes when
     * the animation ends. super.performClick is not called, so the base class's click handling
     * does not run.
     */
    public boolean performClick() {
        this.animateToState(!this.checked);
        return true;
    }

    /**
     * Snaps the thumb to the matching end and notifies the public listener, then the widget
     * listener; setting the current value does nothing. If a listener calls setChecked, the new
     * state and thumb position still apply, but the flag stops a second round of notifications.
     */
    public void setChecked(boolean checked) {
        if(this.checked != checked) {
            this.checked = checked;
            this.thumbPosition = checked?this.checkedPosition:this.uncheckedPosition;
            this.thumbOffsetX = this.thumbPositionToOffset(this.thumbPosition);
            this.invalidate();
            if(!this.notifyingListeners) {
                this.notifyingListeners = true;
                if(this.checkedChangeListener != null) {
                    this.checkedChangeListener.onCheckedChanged(this, this.checked);
                }

                if(this.widgetCheckedChangeListener != null) {
                    this.widgetCheckedChangeListener.onCheckedChanged(this, this.checked);
                }

                this.notifyingListeners = false;
            }
        }
    }

    /**
     * 127 of 255 draws the disabled switch at about half opacity.
     */
    public void setEnabled(boolean enabled) {
        this.alpha = enabled?255:127;
        super.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Package-private second listener, notified after the public one.
     */
    void setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener listener) {
        this.widgetCheckedChangeListener = listener;
    }

    /**
     * Changes state at once, without the animation that performClick uses.
     */
    public void toggle() {
        this.setChecked(!this.checked);
    }
}
