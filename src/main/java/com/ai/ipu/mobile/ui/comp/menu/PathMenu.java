/*
 * Builds a floating radial menu. It has one main button, semi-transparent by default, that can be
 * long-pressed and dragged around the screen, and a set of item buttons that fly out along an arc
 * or circle when the main button is tapped. The touch listener on the main button drives
 * everything: a tap picks an opening direction from how close the button is to each screen edge,
 * computOffset turns that direction and an item index into an x/y offset, and the open and shut
 * animations move the items there and back. ButtonAnimationListener re-lays each button where its
 * animation ends. Fields such as leftMargin, bottomMargin, radius, angle and isOpen are shared by
 * these methods, and setPosition(int, int) must run first to size and place the buttons and make
 * the layout visible.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ai.ipu.mobile.ui.anim.AnimationTool;

import java.util.HashMap;
import java.util.Map;

public class PathMenu extends RelativeLayout {
    /**
     * Side length of every button in pixels. setPosition defaults it to an eighth of the screen
     * width if nothing was set before.
     */
    private int buttonDiameter;
    private Position position;
    /**
     * Passed as the duration of every open, shut and click animation.
     */
    private int timeSpent = 300;
    private long touchStartTime;
    /**
     * Background alpha (0-255) of the main button while the menu is closed. openMenu(Position)
     * raises it to 255.
     */
    private int alpha = 127;
    private Window window;
    private boolean isCanDrag;
    private int radius;
    /**
     * Arc the items span, in radians. setCircle turns a 0..1 fraction into this value.
     */
    private double circle = Math.PI;
    /**
     * Radius as first set. computOffset restarts from it on each call, because it enlarges radius
     * itself for corner positions.
     */
    private int originalRadius;
    private Map<String, Animation> animCache;
    private boolean isOpen;
    private boolean isLeft;
    private boolean isRight;
    private boolean isUp;
    private boolean isBottom;
    /**
     * Angular step between neighbouring items, derived by setCircle from circle and the item
     * count.
     */
    private float angle;
    private Button[] buttons;
    private Button menuBtn;
    /**
     * menuBtnX and menuBtnY hold the main button's left and bottom edges captured on ACTION_DOWN,
     * which are used to tell a drag from a small jitter.
     */
    private int menuBtnX;
    private int menuBtnY;
    int screenWidth;
    int screenHeight;
    /**
     * Left edge of the spot where closed items sit, in layout coordinates; item offsets are added
     * to it.
     */
    private int leftMargin;
    /**
     * Used as the top edge of the closed items' spot: it is the second setMargins argument and the
     * top passed to layout.
     */
    private int bottomMargin;
    private int[] drawables;
    private int menuDrawable;
    private OnButtonClickListener onButtonClickListener;
    private boolean isDrag;

    /**
     * Top offset of the content view as returned by getTop, cached once positive. Subtracting it
     * converts raw screen y values from touch events into this layout's y values.
     */
    private int contentTopHeight;

    /**
     * The constructor builds all child buttons itself through onFinishInflate, so drawables and
     * menuDrawable must be assigned before that call. The layout stays invisible until setPosition
     * runs, and isCanDrag decides whether long-press dragging is allowed while closed.
     */
    public PathMenu(Window window, Context context, int[] drawables, int menuDrawable, boolean isCanDrag) {
        super(context);
        this.window = window;
        this.drawables = drawables;
        this.menuDrawable = menuDrawable;
        this.isCanDrag = isCanDrag;
        animCache = new HashMap<String, Animation>();
        onFinishInflate();
    }

    public PathMenu(Window window, Context context, int[] drawables, int menuDrawable) {
        this(window, context, drawables, menuDrawable, false);
    }

    /**
     * Only the first positive value sticks, because later calls are ignored once buttonDiameter is
     * positive. A value set by the caller therefore survives the default that setPosition applies.
     */
    public PathMenu setButtonDiameter(int diameter) {
        if (this.buttonDiameter <= 0) {
            this.buttonDiameter = diameter;
        }
        return this;
    }

    /**
     * Follows the same first-value-wins rule as setButtonDiameter. originalRadius keeps the value,
     * because computOffset overwrites radius.
     */
    public PathMenu setRadius(int radius) {
        if (this.radius <= 0) {
            this.radius = radius;
            this.originalRadius = radius;
        }
        return this;
    }

    public PathMenu setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
        return this;
    }

    public PathMenu setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Sets the fraction (0..1) of a full circle over which the buttons are spread.
     */
    public PathMenu setCircle(float progress) {

        // Clamps the fraction to 0..1 and converts it to radians. The buttons array must already
        // exist, which the constructor ensures.
        if (progress < 0) {
            progress = 0f;
        }
        if (progress > 1) {
            progress = 1f;
        }
        circle = Math.PI * 2 * progress;

        // A full circle needs no button at both ends, an arc does
        if (progress == 1f) {
            // Example with 4 items: a full circle gives angle 2π/4 = π/2, so the items sit at 0,
            // 90, 180 and 270 degrees. A quarter circle gives (π/2)/3 = π/6, so the items run from
            // 0 to 90 degrees inclusive.
            this.angle = (float) this.circle / buttons.length;
        } else {
            this.angle = (float) this.circle / (buttons.length - 1);
        }
        return this;
    }

    /**
     * Runs directly from the constructor. It creates one item button per drawable, tagged with its
     * index, and then the main button, tagged with the item count. clickListener parses these tags
     * to learn which item was pressed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));
        Resources resources = this.getResources();
        int menuNum = this.drawables.length;
        this.buttons = new Button[menuNum];
        for (int i = 0; i < menuNum; i++) {
            buttons[i] = new Button(this.getContext());
            buttons[i].setTag(String.valueOf(i));
            buttons[i].setOnClickListener(clickListener);
            buttons[i].setBackgroundDrawable(resources.getDrawable(this.drawables[i]));
            this.addView(buttons[i]);
        }
        menuBtn = new Button(this.getContext());
        menuBtn.setTag(String.valueOf(menuNum));
        menuBtn.setOnTouchListener(touchListener);
        menuBtn.setBackgroundDrawable(resources.getDrawable(this.menuDrawable));
        this.addView(menuBtn);
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Places every button at the given point: xposition is the buttons' horizontal centre and
     * yposition their bottom edge in screen coordinates. Example on a 1080-pixel-wide screen:
     * diameter 135 and radius 270; x 540 and y 1000 with a content top of 75 give leftMargin 473
     * and bottomMargin 790. All items share one LayoutParams and are hidden, so they start stacked
     * under the main button.
     */
    public void setPosition(int xposition, int yposition) {
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        if (contentTopHeight <= 0) {
            contentTopHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        }

        setButtonDiameter(screenWidth / 8);
        setRadius(buttonDiameter * 2);

        leftMargin = xposition - buttonDiameter / 2;
        bottomMargin = yposition - buttonDiameter - contentTopHeight;

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.height = buttonDiameter;
        params.width = buttonDiameter;
        params.setMargins(leftMargin, bottomMargin, 0, 0);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].clearAnimation();
            buttons[i].setLayoutParams(params);
            buttons[i].setVisibility(View.INVISIBLE);
        }
        menuBtn.clearAnimation();
        menuBtn.setLayoutParams(params);
        menuBtn.getBackground().setAlpha(alpha);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Opens from a given point using the current angle with a -π/2 phase, so item 0 lands directly
     * left of the main button. The y offset is negated because screen y grows downward while
     * offsets treat up as positive. The listener then lays each item at leftMargin+x,
     * bottomMargin-y.
     */
    public void openMenu(int xposition, int yposition) {
        this.setPosition(xposition, yposition);

        for (int i = 0; i < buttons.length; i++) {
            int toXDelta = (int) (radius * Math.sin(i * angle - Math.PI / 2));
            int toYDelta = (int) (radius * Math.cos(i * angle - Math.PI / 2));
            buttons[i].setVisibility(View.VISIBLE);
            Animation animation = animOpen(toXDelta, -toYDelta, timeSpent);
            animation.setAnimationListener(new ButtonAnimationListener(buttons[i], leftMargin + toXDelta, bottomMargin - toYDelta));
            buttons[i].startAnimation(animation);
        }
        this.isOpen = true;
    }

    /**
     * Opens in a direction chosen by the touch listener. Unlike openMenu(int, int) it does not
     * re-place the buttons, so leftMargin and bottomMargin must already match the main button. It
     * makes the main button opaque and turns dragging off while open.
     */
    public void openMenu(Position position) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(View.VISIBLE);
            int toX = computOffset(position, i)[0];
            int toY = computOffset(position, i)[1];
            Animation animation = animOpen(toX, -toY, timeSpent);
            animation.setAnimationListener(new ButtonAnimationListener(buttons[i], leftMargin + toX, bottomMargin - toY));
            buttons[i].startAnimation(animation);
        }

        menuBtn.getBackground().setAlpha(255);
        this.isOpen = true;

        isCanDrag = false;
    }

    /**
     * Each item spins and then slides back by the negated offset it opened with, so the position
     * passed here must be the one that opened the menu. isOpen turns false at once, before the
     * animations end, and dragging is re-enabled.
     */
    public void shutMenu(Position position) {
        for (int i = 0; i < buttons.length; i++) {
            float toX = computOffset(position, i)[0];
            float toY = computOffset(position, i)[1];
            buttons[i].startAnimation(animShut(buttons[i], -toX, toY, timeSpent));
        }

        this.isOpen = false;

        isCanDrag = true;
    }

    /**
     * Translates from the view's current laid-out spot; the layout itself moves only when
     * ButtonAnimationListener re-lays the button.
     */
    private Animation animOpen(float toX, float toY, long durationMillis) {
        return com.ai.ipu.mobile.ui.anim.AnimationTool.createTranslate(0, 0, toX, toY, durationMillis);
    }

    /**
     * Runs in two stages: a -720 degree spin about the button's centre, then, from the spin's end
     * handler, a translation back. That translation keeps its end state, and its listener lays the
     * button at the closed spot. The button is made invisible right after the translation starts.
     */
    private Animation animShut(final Button btn, final float toX, final float toY, final long durationMillis) {
        Animation aAnimation = com.ai.ipu.mobile.ui.anim.AnimationTool.createRotate(-720, 0.5F, 0.5F, durationMillis);
        aAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After spinning, move the button back to the menu button
                Animation tAnimation = AnimationTool.createTranslate(0, 0, toX, toY, durationMillis);
                tAnimation.setFillAfter(true);
                tAnimation.setAnimationListener(new ButtonAnimationListener(btn, leftMargin, bottomMargin));
                btn.startAnimation(tAnimation);
                btn.setVisibility(View.INVISIBLE);
            }
        });
        return aAnimation;
    }

    /**
     * Scales a button about its centre; clickListener passes 2 for the pressed item and 0.1 for
     * the others. Creating the animation marks the menu closed, so ButtonAnimationListener hides
     * each item and restores the main button's alpha when the scale ends.
     */
    private Animation animClick(Button btn, float toX, float toY, long durationMillis) {
        Animation animation = com.ai.ipu.mobile.ui.anim.AnimationTool.createScale(toX, toY, 0.5F, 0.5F, durationMillis);
        animation.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        animation.setAnimationListener(new ButtonAnimationListener(btn, leftMargin, bottomMargin));
        this.isOpen = false;
        return animation;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Shuts the menu using the last stored position, but only when it is open. It then forces the
     * closed state and re-enables dragging, whatever the previous state was.
     */
    public void reset() {

        if (this.isOpen) {
            shutMenu(position);
        }

        this.isOpen = false;

        this.isCanDrag = true;

    }

    private void focusView(View v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Bottom wins over top, and right wins over left, when both flags are set. A button near both
     * the top and bottom edges therefore opens as a bottom position.
     */
    private Position getPosition(boolean isLeft, boolean isRight, boolean isUp, boolean isBottom) {
        Position position = null;
        if (isBottom) {
            if (isRight) {
                position = Position.BOTTOM_RIGHT;
            } else if (isLeft) {
                position = Position.BOTTOM_LEFT;
            } else {
                position = Position.BOTTOM_CENTER;
            }
        }
        else if (isUp) {
            if (isRight) {
                position = Position.TOP_RIGHT;
            } else if (isLeft) {
                position = Position.TOP_LEFT;
            } else {
                position = Position.TOP_CENTER;
            }
        } else {
            if (isRight) {
                position = Position.RIGHT_CENTER;
            } else if (isLeft) {
                position = Position.LEFT_CENTER;
            } else {
                position = Position.CENTER;
            }
        }

        return position;
    }

    /**
     * Returns item i's offset as {x, y}, with y pointing up. Each case sets the arc size through
     * setCircle, which rewrites angle, and adds a phase so the arc faces away from nearby edges.
     */
    private int[] computOffset(Position position, int i) {

        int offsetX = 0, offsetY = 0;

        // The radius is reset to the one kept by setRadius on every call so that the corner
        // enlargement below does not compound across buttons.
        radius = originalRadius;

        // Corner positions use a quarter arc, so they get a larger radius
        if (position.getPosition() != 0 && position.getPosition() % 2 == 0) {
            // With originalRadius 270, corners use radius 405, while every other position keeps
            // 270.
            radius = (int) (radius * 1.5);
        }

        switch (position) {
            case CENTER:
                // Spreads the items all around: item i sits at i*2π/n, measured clockwise from
                // straight up.
                setCircle(1.0f);
                offsetX = (int) (radius * Math.sin(i * angle));
                offsetY = (int) (radius * Math.cos(i * angle));
                break;
            case TOP_CENTER:
                setCircle(0.5f);
                offsetX = (int) (radius * Math.sin(i * angle + Math.PI / 2));
                offsetY = (int) (radius * Math.cos(i * angle + Math.PI / 2));
                break;
            case TOP_LEFT:
                setCircle(0.25f);
                offsetX = (int) (radius * Math.sin(i * angle + Math.PI / 2));
                offsetY = (int) (radius * Math.cos(i * angle + Math.PI / 2));
                break;
            case LEFT_CENTER:
                // Traced: the first item is straight up (sin 0, cos 1), the last, at angle π, is
                // straight down, and the middle items fall to the right. The half circle therefore
                // opens away from the left edge.
                setCircle(0.5f);
                offsetX = (int) (radius * Math.sin(i * angle));
                offsetY = (int) (radius * Math.cos(i * angle));
                break;
            case BOTTOM_LEFT:
                setCircle(0.25f);
                offsetX = (int) (radius * Math.sin(i * angle));
                offsetY = (int) (radius * Math.cos(i * angle));
                break;
            case BOTTOM_CENTER:
                setCircle(0.5f);
                offsetX = (int) (radius * Math.sin(i * angle - Math.PI / 2));
                offsetY = (int) (radius * Math.cos(i * angle - Math.PI / 2));
                break;
            case BOTTOM_RIGHT:
                // Traced with 4 items: angle π/6 and phase -π/2. Item 0 gives (-r, 0), directly
                // left, and item 3 gives (0, r), directly up, so the quarter arc spans up-left,
                // away from the corner.
                setCircle(0.25f);
                offsetX = (int) (radius * Math.sin(i * angle - Math.PI / 2));
                offsetY = (int) (radius * Math.cos(i * angle - Math.PI / 2));
                break;
            case RIGHT_CENTER:
                setCircle(0.5f);
                offsetX = (int) (radius * Math.sin(i * angle + Math.PI));
                offsetY = (int) (radius * Math.cos(i * angle + Math.PI));
                break;
            case TOP_RIGHT:
                setCircle(0.25f);
                offsetX = (int) (radius * Math.sin(i * angle + Math.PI));
                offsetY = (int) (radius * Math.cos(i * angle + Math.PI));
                break;

        }

        return new int[] {offsetX, offsetY};
    }

    /**
     * Stores the position later used by reset and by the shut in the touch listener. A tap on the
     * closed menu overwrites it with the direction that tap picks.
     */
    public PathMenu setPosition(Position position) {
        this.position = position;
        return this;
    }

    public enum Position {
        CENTER(0), TOP_CENTER(1), TOP_RIGHT(2), RIGHT_CENTER(3), BOTTOM_RIGHT(4), BOTTOM_CENTER(5), BOTTOM_LEFT(6), LEFT_CENTER(7), TOP_LEFT(8);

        private int position;

        private Position(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Parses the index from the view's tag, starts a click scale on every item, then notifies the
     * optional listener.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String) v.getTag());
            for (int i = 0; i < buttons.length; i++) {
                if (i == index) {
                    buttons[i].startAnimation(animClick(buttons[i], 2f, 2f, timeSpent));
                } else {
                    buttons[i].startAnimation(animClick(buttons[i], 0.1f, 0.1f, timeSpent));
                }
            }

            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v, index);
            }
        }
    };

    public interface OnButtonClickListener {
        void onButtonClick(View v, int index);
    }

    /**
     * Animations only move what is drawn, so at the end this clears the animation and calls layout
     * at the recorded left and bottom values, using bottom as the top edge and buttonDiameter as
     * the size. If the menu is closed by then, it hides the button and returns the main button to
     * its closed alpha.
     */
    class ButtonAnimationListener implements Animation.AnimationListener {
        private Button button;
        private int left;
        private int bottom;

        public ButtonAnimationListener(Button button, int left, int bottom) {
            this.button = button;
            this.left = left;
            this.bottom = bottom;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            button.clearAnimation();
            button.layout(left, bottom, left + buttonDiameter, bottom + buttonDiameter);
            button.postInvalidate();
            if (!isOpen()) {
                button.setVisibility(View.INVISIBLE);
                menuBtn.getBackground().setAlpha(alpha);
            }
        }
    }

    /**
     * Handles every gesture on the main button. It returns false, so the event is not consumed
     * here.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x_up;
            int y_up;

            int x_move;
            int y_move;

            int btnWidth = menuBtn.getWidth();
            int btnHeight = menuBtn.getHeight();

            int left;
            int right;
            int bottom;
            int top;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Marks the start of a possible long press and records the button's current
                    // edges.
                    touchStartTime = System.currentTimeMillis();

                    focusView(menuBtn);

                    menuBtnX = menuBtn.getLeft();
                    menuBtnY = menuBtn.getBottom();

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Dragging starts only after a long press
                    if (300 <= System.currentTimeMillis() - touchStartTime && isCanDrag) {

                        // Moves count only after 300 ms since touch down and only while isCanDrag
                        // holds, which is false while open. The raw values are screen coordinates.
                        x_move = (int) event.getRawX();
                        y_move = (int) event.getRawY();

                        if (!isDrag) {
                            // A drag begins once the finger is more than an eighth of a diameter
                            // from the button's centre at touch down, which is 16 pixels for a
                            // 135-pixel button. The y check rebuilds that centre on screen by
                            // adding contentTopHeight to the bottom edge and subtracting half the
                            // height.
                            if (Math.abs(menuBtnX + btnWidth / 2 - x_move) > buttonDiameter / 8 ||
                                Math.abs(menuBtnY + contentTopHeight - btnHeight / 2 - y_move) > buttonDiameter / 8) {
                                isDrag = true;
                            }
                        }

                        if (isDrag) {
                            // Centres the button on the finger, converting y to layout
                            // coordinates.
                            left = x_move - btnWidth / 2;
                            right = x_move + btnWidth / 2;
                            top = y_move - btnHeight / 2 - contentTopHeight;
                            bottom = btnHeight / 2 + y_move - contentTopHeight;

                            // Keep the button inside the screen
                            if (y_move < contentTopHeight + btnHeight / 2) {
                                // Each clamp pins one edge: top, bottom, left, then right. A later
                                // clamp overrides an earlier one on the same axis.
                                top = 0;
                                bottom = btnHeight;
                            }

                            if (screenHeight - y_move - btnHeight / 2 <= 0) {
                                top = screenHeight - contentTopHeight - btnHeight;
                                bottom = screenHeight - contentTopHeight;
                            }

                            if (x_move <= btnWidth / 2) {
                                left = 0;
                                right = btnWidth;
                            }

                            if (x_move >= screenWidth - btnWidth / 2) {
                                left = screenWidth - btnWidth;
                                right = screenWidth;
                            }

                            menuBtn.layout(left, top, right, bottom);
                            menuBtn.postInvalidate();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:

                    // While closed, collapses all items under the main button's current spot and
                    // updates the margins, so the next open and shut start from where the button
                    // was dropped.
                    if (!isOpen()) {
                        x_up = menuBtn.getLeft();
                        y_up = menuBtn.getBottom();

                        leftMargin = x_up;
                        bottomMargin = y_up - btnHeight;

                        for (int i = 0; i < buttons.length; i++) {
                            buttons[i].layout(x_up, y_up - btnHeight,
                                x_up + btnWidth, y_up);
                            buttons[i].postInvalidate();
                            if (buttons[i].getVisibility() == View.VISIBLE) {
                                buttons[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // A finished drag only clears the flag, so a drag never opens the menu; a tap
                    // shuts an open menu or opens a closed one.
                    if (isDrag) {
                        isDrag = false;
                    } else
                        if (isOpen()) {
                            shutMenu(position);
                            break;
                        } else {
                            // Pick the opening direction from the distance to the screen edges
                            x_up = menuBtn.getLeft();
                            // Example on a 1080 by 1920 screen with diameter 135, radius 270 and
                            // content top 0: left 30 and bottom 1000 give 30+67 = 97 < 270, so
                            // isLeft is set. The right gap 983, top gap 933 and bottom gap 853 all
                            // exceed 270, so the result is LEFT_CENTER.
                            y_up = menuBtn.getBottom();
                            if (x_up + buttonDiameter / 2 < originalRadius) {
                                isLeft = true;
                            } else {
                                isLeft = false;
                            }
                            if (screenWidth - x_up - buttonDiameter / 2 < originalRadius) {
                                isRight = true;
                            } else {
                                isRight = false;
                            }
                            if (y_up - buttonDiameter / 2 - contentTopHeight < originalRadius) {
                                isUp = true;
                            } else {
                                isUp = false;
                            }
                            if (screenHeight - y_up - buttonDiameter / 2 < originalRadius) {
                                isBottom = true;
                            } else {
                                isBottom = false;
                            }
                            position = getPosition(isLeft, isRight, isUp, isBottom);
                            openMenu(position);
                        }
                    break;
            }
            return false;
        }
    };

}
