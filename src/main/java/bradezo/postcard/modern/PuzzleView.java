/*
 * Provides a touch-driven editing surface that composes a background template, movable image and
 * text items, and freehand strokes into off-screen bitmaps, then paints those bitmaps onto the
 * view. Each touch-down goes through selectAt, which either picks the topmost item under the
 * finger or passes the tap to a toolbar row or a resize handle; move events then drag or resize
 * the active item, or extend a stroke path. drawItems redraws the background and every item into
 * itemBitmap on each frame, while finished strokes are baked into strokeBitmap and layered on top.
 * Only the first onSizeChanged allocates the two bitmaps, and updateLayoutMetrics must set
 * toolbarTop and viewWidth before a template can be scaled. Much of the state is static or read
 * from Main, so the selection rectangle, pending text angle and brush colour carry over between
 * calls and are shared by every instance.
 */
package bradezo.postcard.modern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Objects;

import v3.Strings;
import yuku.ambilwarna.AmbilWarnaDialog;

public class PuzzleView extends View {
    // Interaction state for the current touch gesture
    public enum Gesture {
        /**
         * Set on the first move over an active item while the gesture is none, and kept for later
         * moves so the item follows the finger.
         */
        drag,
        /**
         * Set when a second finger goes down over an active item; move events change nothing while
         * this state holds, because they only handle none, drag and resize.
         */
        zoom,
        /**
         * Set when a tap lands on the square resize handle at the selection's top-right corner;
         * ACTION_UP returns the gesture to none.
         */
        resize,
        none
    }

    // Static UI and application state shared with helper components
    public static Paint strokePaint;
    /**
     * Holds the composed frame of background and items; allocated once in onSizeChanged with the
     * bottom bar's height removed, and recycled by release.
     */
    private static Bitmap itemBitmap;
    /**
     * Holds finished strokes. drawItems never clears it, so strokes persist across redraws until
     * updateLayoutMetrics wipes it.
     */
    private static Bitmap strokeBitmap;
    /**
     * The stroke being drawn; onDraw paints it live each frame until endStroke bakes it into
     * strokeBitmap and resets it.
     */
    private static Path strokePath;
    /**
     * Pending rotation for the selected text item, changed by 5 per tap on a text toolbar rotate
     * button and handed to setAngle, then zeroed, by the next drawItems.
     */
    private static int angle;

    /**
     * Starting colour offered by the picker and replaced by the colour chosen in onOk; addItem
     * also uses it as the border paint colour when a text item is created.
     */
    public static int brushColor = Color.RED;
    /**
     * A ThreadLocal value is visible only on the thread that set it, so openColorPicker finds the
     * context only when it runs on the thread that built this view.
     */
    public static final ThreadLocal contextHolder = new ThreadLocal();

    /**
     * Stops a second picker dialog from opening while one is showing; the dialog's onOk and
     * onCancel both clear it.
     */
    private static boolean pickerOpen = false;
    private static Paint buttonPaint;

    // Rendering buffers and transformation/state trackers for puzzle items
    private Canvas itemCanvas;
    private Canvas strokeCanvas;
    /**
     * The most recently added or selected item. Toolbar actions such as move-to-front, delete and
     * text colour act on it, and selectAt and onOk dereference it without a null check.
     */
    PuzzleItem currentItem;
    /**
     * The item being moved or resized in the current gesture; set on touch-down and cleared on
     * ACTION_UP or when a second finger lifts, and move events do nothing while it is null.
     */
    private PuzzleItem activeItem = null;
    /**
     * Finger position relative to the item's top-left corner at touch-down, subtracted on each
     * move so the item does not jump. Example: item at (200,300) touched at (250,320) gives
     * (50,20); moving the finger to (400,500) places the item at (350,480).
     */
    private int dragOffsetX;
    private int dragOffsetY;

    private int viewWidth;
    /**
     * Y coordinate of the bottom toolbar's top edge. Both toolbar icon rows are drawn and
     * hit-tested one buttonSize above it, and it stays 0 until updateLayoutMetrics runs.
     */
    public int toolbarTop;

    /**
     * Last accepted stroke point, and also the reference for resize deltas; startStroke seeds both
     * fields at touch-down.
     */
    private float lastX;
    private float lastY;

    /**
     * Bounds of the text item being edited and of the frame drawn around the selected item. The
     * resize-handle hit tests read it, so it must describe the selected item; drawSelectionFrame
     * refreshes it for image items on every draw.
     */
    private RectF selectionRect = new RectF();
    private final Paint borderPaint = new Paint();
    /**
     * Raw list of PuzzleItem in paint order: later entries are drawn on top and found first by the
     * reverse scan in selectAt.
     */
    final ArrayList items = new ArrayList();
    /**
     * Scaled template drawn under all items; while null, only the background colour fill shows
     * beneath them.
     */
    Bitmap backgroundBitmap = null;

    private Gesture gesture = Gesture.none;
    /**
     * Lets ACTION_UP treat a press of 500 ms or less as a tap that opens the text editor.
     */
    private long touchDownTime;
    /**
     * Makes only the first onSizeChanged allocate buffers; later size changes keep the original
     * bitmaps and their dimensions.
     */
    private boolean sizeInitialized = false;

    /**
     * drawItems takes the typeface from each item, not from this field.
     */
    public Typeface typeface;

    /**
     * Registers the context in the ThreadLocal and builds the static paints: a 12 px red stroke
     * with round caps and joins, and an anti-aliased button paint. Because the paints are static,
     * building another view replaces them for every instance, and startStroke overrides the stroke
     * colour with Main.strokeColor on each new stroke.
     */
    public PuzzleView(Context context, AttributeSet set) {
        super(context, set);
        setContext(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(12.0f);
        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        typeface = Typeface.DEFAULT;
    }

    /**
     * Called from the picker dialog's callbacks so a new dialog may open after the current one
     * closes.
     */
    static void setPickerOpen(boolean open) {
        pickerOpen = open;
    }

    /**
     * Copies the width by height region into an int array and returns at the first pixel whose
     * packed ARGB value is exactly 0. A pixel with zero alpha but non-zero colour bits does not
     * count. A 1080 by 1710 template needs 1,846,800 ints, about 7.4 MB, and getPixels throws if
     * the region exceeds the bitmap.
     */
    private boolean hasTransparentPixels(Bitmap bitmap, int width, int height) {
        // Scan every pixel for a fully transparent one
        int[] buffer = new int[width * height];
        bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
        for (int index = 0; index < buffer.length; index++) {
            if (buffer[index] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the colour button registered in Main, throws NullPointerException if none is set, and
     * fills a disc of the current stroke colour over its bounds.
     */
    private void drawButtonCircle(Canvas canvas) {
        Button button = (Button) Main.colorButtonHolder.get();
        Objects.requireNonNull(button);
        drawRoundButton(button, canvas, Main.strokeColor);
    }

    /**
     * Overwrites selectionRect with the item's bounds before drawing, which is what lets
     * handleItemControls hit-test the resize handle of the image item drawn last. Four red edges
     * form the frame, and four icons sit one buttonSize apart in a row above the toolbar.
     */
    private void drawSelectionFrame(Canvas canvas, PuzzleItem item) {
        // Render visual guides and edit handles around the selected item
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStrokeWidth(3.0f);
        this.borderPaint.setAntiAlias(true);
        int buttonSize = Main.buttonSize;
        selectionRect.left = item.getX();
        selectionRect.top = item.getY();
        selectionRect.right = selectionRect.left + item.getWidth();
        selectionRect.bottom = selectionRect.top + item.getHeight();
        canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.top, this.borderPaint);
        canvas.drawLine(selectionRect.left, selectionRect.bottom, selectionRect.right, selectionRect.bottom, this.borderPaint);
        canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, this.borderPaint);
        canvas.drawLine(selectionRect.right, selectionRect.top, selectionRect.right, selectionRect.bottom, this.borderPaint);
        // Shifting by half a button centres the icon on the top-right corner. Example: right 500,
        // top 200 and buttonSize 120 put the icon at (440,140).
        canvas.drawBitmap(Main.resizeIcon, selectionRect.right - (buttonSize / 2.0f), selectionRect.top - (buttonSize / 2.0f), null);
        // Example: toolbarTop 1710 and buttonSize 120 put the icon row at y 1590, with icons at x
        // 0, 120, 240 and 360.
        float toolbarTop = this.toolbarTop - buttonSize;
        canvas.drawBitmap(Main.shrinkIcon, 0f, toolbarTop, null);
        canvas.drawBitmap(Main.growIcon, buttonSize + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.frontIcon, (buttonSize * 2) + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.deleteIcon, (buttonSize * 3) + 0f, toolbarTop, null);
    }

    /**
     * Unlike drawSelectionFrame, this does not recompute selectionRect. It draws the rectangle
     * that touch moves are changing, so the frame tracks a drag or resize before drawItems copies
     * the rectangle back into the item.
     */
    private void drawTextToolbar(Canvas canvas) {
        // Draw the text frame and the text-specific toolbar
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStrokeWidth(3.0f);
        int buttonSize = Main.buttonSize;
        canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.top, this.borderPaint);
        canvas.drawLine(selectionRect.left, selectionRect.bottom, selectionRect.right, selectionRect.bottom, this.borderPaint);
        canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, this.borderPaint);
        canvas.drawLine(selectionRect.right, selectionRect.top, selectionRect.right, selectionRect.bottom, this.borderPaint);
        canvas.drawBitmap(Main.resizeIcon, selectionRect.right - (buttonSize / 2.0f), selectionRect.top - (buttonSize / 2.0f), null);
        float toolbarTop = this.toolbarTop - buttonSize;
        // Icon slots here match the order handleToolbarTouch tests: colour, rotate one way, rotate
        // the other, font, front and delete, each buttonSize wide starting at x 0.
        canvas.drawBitmap(Main.colorIcon, 0f, toolbarTop, null);
        canvas.drawBitmap(Main.rotateRightIcon, buttonSize + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.rotateLeftIcon, (buttonSize * 2) + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.fontIcon, (buttonSize * 3) + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.frontIcon, (buttonSize * 4) + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.deleteIcon, (buttonSize * 5) + 0f, toolbarTop, null);
        canvas.drawBitmap(Main.shrinkIcon, 0f - (buttonSize * 6), toolbarTop, null);
        canvas.drawBitmap(Main.growIcon, 0f - (buttonSize * 7), toolbarTop, null);
    }

    private void selectAt(int x, int y) {
        // Determine which item, if any, the user tapped or toolbar action
        PuzzleItem puzzleItem = this.currentItem;
        boolean itemSelected = false;
        // In text mode the current item can be claimed even when it is not selected; in other
        // modes it must already be selected.
        if (puzzleItem != null && Main.currentMode == Main.Mode.text) {
            // Uses strict inequalities, so a touch exactly on an item's edge counts as outside it.
            if (x > puzzleItem.getX() && x < puzzleItem.getX() + puzzleItem.getWidth() && y > puzzleItem.getY() && y < puzzleItem.getY() + puzzleItem.getHeight()) {
                itemSelected = true;
                this.activeItem = puzzleItem;
                this.dragOffsetX = x - puzzleItem.getX();
                this.dragOffsetY = y - puzzleItem.getY();
                // Text items take their editable rectangle from selectionRect, so it is reset to
                // the item's bounds before a drag starts.
                if (puzzleItem.getType() == Main.Mode.text) {
                    this.selectionRect.left = puzzleItem.getX();
                    this.selectionRect.top = puzzleItem.getY();
                    this.selectionRect.bottom = puzzleItem.getY() + puzzleItem.getHeight();
                    this.selectionRect.right = puzzleItem.getX() + puzzleItem.getWidth();
                }
                this.currentItem.setSelected(true);
            } else if (puzzleItem.isSelected()) {
                // Text items use the six-slot text toolbar and other items the four-slot one. Both
                // handlers return 4 for the resize handle, -1 for a miss and other codes for an
                // action already done.
                int handleHit = puzzleItem.getType() == Main.Mode.text ? handleToolbarTouch(x, y) : handleItemControls(x, y);
                // A hit on the resize handle makes the item active so move events resize it
                // instead of dragging it.
                if (handleHit == 4) {
                    itemSelected = true;
                    this.activeItem = puzzleItem;
                } else if (handleHit != -1 && this.currentItem.isSelected()) {
                    // The toolbar action has already run; returning keeps the scan below from
                    // selecting a different item under the same touch.
                    return;
                }
            }
        } else if (puzzleItem != null && puzzleItem.isSelected()) {
            if (x > puzzleItem.getX() && x < puzzleItem.getX() + puzzleItem.getWidth() && y > puzzleItem.getY() && y < puzzleItem.getY() + puzzleItem.getHeight()) {
                itemSelected = true;
                this.activeItem = puzzleItem;
                this.dragOffsetX = x - puzzleItem.getX();
                this.dragOffsetY = y - puzzleItem.getY();
                this.currentItem.setSelected(true);
            } else {
                // Non-text modes always use the image-item controls, even when the current item is
                // text.
                int handleHit = handleItemControls(x, y);
                if (handleHit == 4) {
                    itemSelected = true;
                    this.activeItem = puzzleItem;
                } else if (handleHit != -1 && this.currentItem.isSelected()) {
                    return;
                }
            }
        }
        // Runs when the current item neither contained the touch nor claimed it through a handle.
        if (!itemSelected) {
            // Walks backwards so the topmost item wins where items overlap.
            for (int index = this.items.size() - 1; index >= 0; index--) {
                PuzzleItem testItem = (PuzzleItem) this.items.get(index);
                if (testItem != null) {
                    if (x > testItem.getX() && x < testItem.getX() + testItem.getWidth() && y > testItem.getY() && y < testItem.getY() + testItem.getHeight()) {
                        this.activeItem = testItem;
                        this.dragOffsetX = x - testItem.getX();
                        this.dragOffsetY = y - testItem.getY();
                        // Deselects the previous item before the new one is marked, so at most one
                        // item ends a hit as selected; currentItem must be non-null here.
                        this.currentItem.setSelected(false);
                        if (testItem.getType() == Main.Mode.text) {
                            this.selectionRect.left = testItem.getX();
                            this.selectionRect.top = testItem.getY();
                            this.selectionRect.bottom = testItem.getY() + testItem.getHeight();
                            this.selectionRect.right = testItem.getX() + testItem.getWidth();
                            this.currentItem = testItem;
                        }
                        // Switching Main.currentMode to the item's type makes later taps use the
                        // controls that fit that item.
                        Main.currentMode = testItem.getType();
                        testItem.setSelected(true);
                        this.currentItem = testItem;
                        return;
                    } else if (testItem.isSelected()) {
                        // A selected item that was not hit may still own the touch through its
                        // toolbar or handle; those hit tests read the shared selectionRect, not
                        // this item's bounds.
                        int handleHit = testItem.getType() == Main.Mode.text ? handleToolbarTouch(x, y) : handleItemControls(x, y);
                        if (handleHit == 4) {
                            itemSelected = true;
                            this.activeItem = testItem;
                        }
                        // A miss on everything the item offers clears its selection, so tapping
                        // empty space deselects.
                        if (handleHit == -1) {
                            testItem.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on the first selected item in paint order. Image items turn 10 degrees per tap,
     * and text items are left alone because their rotation goes through the pending angle instead.
     */
    private void rotateSelected(boolean right) {
        // Rotate currently selected item in the requested direction
        for (int index = 0; index < items.size(); index++) {
            PuzzleItem item = (PuzzleItem) items.get(index);
            if (item.isSelected()) {
                if (item.getType() != Main.Mode.text) {
                    if (right) {
                        item.rotate(10.0f);
                        return;
                    } else {
                        item.rotate(-10.0f);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Insets the button's bounds by 2 px on each side and fills a full 360 degree arc with the
     * centre included, giving a solid disc or oval. Example: a 100 by 100 button at (0,0) gives
     * bounds (2,2) to (98,98).
     */
    private void drawRoundButton(Button button, Canvas canvas, int color) {
        // Paint circular buttons for color indicators
        RectF bounds = new RectF();
        bounds.top = button.getTop() + 2;
        bounds.left = button.getLeft() + 2;
        bounds.bottom = (button.getTop() + button.getHeight()) - 2;
        bounds.right = (button.getLeft() + button.getWidth()) - 2;
        buttonPaint.setColor(color);
        canvas.drawArc(bounds, 0.0f, 360.0f, true, buttonPaint);
    }

    /**
     * Static, so it reaches the view through Main.viewHolder and the context through this class's
     * ThreadLocal.
     */
    private static void openColorPicker() {
        // Show the AmbilWarna color picker unless it is already open
        if (!pickerOpen) {
            pickerOpen = true;
            new AmbilWarnaDialog((Context) contextHolder.get(), brushColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    brushColor = color;
                    PuzzleView view = (PuzzleView) Main.viewHolder.get();
                    Objects.requireNonNull(view);
                    // The chosen colour reaches the text through currentItem, so that item must
                    // exist when the dialog is confirmed.
                    view.currentItem.applyTextColor();
                    view.invalidate();
                    setPickerOpen(false);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    setPickerOpen(false);
                }
            }).show();
        }
    }

    /**
     * Returns 4 for the resize handle, 5 for a rotate button, 3 for move-to-front or delete and -1
     * for a miss. The resize test runs first, so a handle that overlaps the toolbar row takes
     * priority.
     */
    private int handleItemControls(int x, int y) {
        // Respond to resize, rotate, ordering, and delete gestures
        int buttonSize = Main.buttonSize;
        float xf = (float) x;
        float yf = (float) y;
        float resizeX = selectionRect.right - (buttonSize / 2.0f);
        float resizeY = selectionRect.top - (buttonSize / 2.0f);
        // The handle's hit box is a buttonSize square centred on the top-right corner, inclusive
        // on the left, right and top edges and open at the bottom.
        if (xf >= resizeX && xf <= selectionRect.right + (buttonSize / 2.0f) && yf >= resizeY && yf < selectionRect.top + (buttonSize / 2.0f)) {
            this.gesture = Gesture.resize;
            invalidate();
            return 4;
        }
        float toolbarTop = this.toolbarTop - buttonSize;
        // Each later test widens the x range, but the tests run in order, so each branch in effect
        // matches one slot: [k-1, k) times buttonSize. Example: x 150 with buttonSize 120 fails
        // the first test and passes the second, so it rotates right.
        if (xf >= 0f && xf < 0f + buttonSize && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            rotateSelected(false);
            invalidate();
            return 5;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 2) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            rotateSelected(true);
            invalidate();
            return 5;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 3) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            // Removing and then appending puts the item last, so it is drawn on top and hit first
            // by the reverse scan.
            this.items.remove(this.currentItem);
            this.items.add(this.currentItem);
            invalidate();
            return 3;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 4) && yf >= toolbarTop && yf < toolbarTop + buttonSize) {
            // Removing the item and recycling its bitmap; currentItem still points at the recycled
            // item afterwards.
            this.items.remove(this.currentItem);
            this.currentItem.recycle();
            invalidate();
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Slot mapping, using the same cumulative tests as handleItemControls: colour picker, angle
     * +5, angle -5, font style, move to front, delete. Unlike handleItemControls, the resize
     * handle is tested only after the toolbar row misses.
     */
    private int handleToolbarTouch(int x, int y) {
        // Interpret toolbar button taps when editing text items
        int buttonSize = Main.buttonSize;
        float xf = (float) x;
        float yf = (float) y;
        float toolbarTop = this.toolbarTop - buttonSize;
        if (xf >= 0f && xf < 0f + buttonSize && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            openColorPicker();
            return 1;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 2) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            // Only records the change in the static angle; drawItems applies it to the selected
            // text item on the next frame.
            angle += 5;
            invalidate();
            return 2;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 3) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            angle -= 5;
            invalidate();
            return 3;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 4) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            // Only sets the shared style flag in Main; the redraw shows whatever Main and the item
            // do with it.
            Main.textStyle = 1;
            invalidate();
            return 3;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 5) && yf >= toolbarTop && yf < buttonSize + toolbarTop) {
            this.items.remove(this.currentItem);
            this.items.add(this.currentItem);
            invalidate();
            return 3;
        } else if (xf >= 0f && xf < 0f + (buttonSize * 6) && yf >= toolbarTop && yf < toolbarTop + buttonSize) {
            this.items.remove(this.currentItem);
            this.currentItem.recycle();
            invalidate();
            return 3;
        } else {
            // The handle tests read selectionRect, which for text items is the rectangle being
            // edited.
            float resizeX = selectionRect.right - (buttonSize / 2.0f);
            float resizeY = selectionRect.top - (buttonSize / 2.0f);
            if (xf >= resizeX && xf <= selectionRect.right + (buttonSize / 2.0f) && yf >= resizeY && yf < selectionRect.top + (buttonSize / 2.0f)) {
                this.gesture = Gesture.resize;
                invalidate();
                return 4;
            }
            return -1;
        }
    }

    /**
     * Ignores moves under 4 px on both axes, then curves through the last point to the midpoint of
     * the last and new points. Example: last (10,10) and new (13,12) is skipped; new (16,10) adds
     * a quadratic curve with control point (10,10) ending at (13,10), and the last point becomes
     * (16,10).
     */
    private void addStrokePoint(float x, float y) {
        // Smooth freehand stroke drawing with quadratic curves
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);
        if (dx >= 4.0f || dy >= 4.0f) {
            strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
            this.lastX = x;
            this.lastY = y;
        }
    }

    /**
     * Besides starting the path, this seeds lastX and lastY, which text and decoration resizes use
     * as the starting point of their first move delta.
     */
    private void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        strokePaint.setColor(Main.strokeColor);
    }

    /**
     * The closing lineTo reaches the last accepted point, which the midpoint curves stop short of.
     * Drawing the path into strokeCanvas makes the stroke permanent, and the reset stops onDraw
     * from painting it again.
     */
    private void endStroke() {
        strokePath.lineTo(this.lastX, this.lastY);
        this.strokeCanvas.drawPath(strokePath, strokePaint);
        strokePath.reset();
    }

    /**
     * Does nothing until Main has registered the toolbar button; after that it drops the template
     * and all items, wipes the stroke layer, and sets the drawing area.
     */
    public void updateLayoutMetrics() {
        // Clear the canvas contents and recompute the drawing area from the toolbar button
        if (Main.toolbarButtonHolder.get() != null) {
            this.backgroundBitmap = null;
            this.items.clear();
            if (this.strokeCanvas != null) {
                Paint clearPaint = new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // CLEAR mode writes transparent pixels over the whole stroke layer instead of
                // painting on top of it.
                this.strokeCanvas.drawRect(0f, 0f, this.strokeCanvas.getWidth(), this.strokeCanvas.getHeight(), clearPaint);
            }
            Button toolbarButton = (Button) Main.toolbarButtonHolder.get();
            Objects.requireNonNull(toolbarButton);
            ViewGroup.LayoutParams layoutParams = toolbarButton.getLayoutParams();
            // Example: screen height 1920, button height 150 and status bar 60 give toolbarTop
            // 1710.
            this.toolbarTop = (Main.displayMetrics.heightPixels - layoutParams.height) - Main.statusBarHeight;
            this.viewWidth = Main.displayMetrics.widthPixels;
        }
    }

    /**
     * Nulls static paths, paints and bitmaps, so no instance can draw or start a stroke after
     * this; startStroke would throw on the null path.
     */
    public void release() {
        // Release bitmaps and drawing objects
        strokePath.reset();
        strokePath = null;
        strokePaint = null;
        this.itemCanvas = null;
        this.selectionRect = null;
        if (itemBitmap != null) {
            itemBitmap.recycle();
            itemBitmap = null;
        }
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        buttonPaint = null;
    }

    public void addItem(int drawableIndex) {
        // Insert images or text placeholders depending on active mode
        switch (Main.currentMode) {
            case font:
            case template:
                // Bitmap.createScaledBitmap throws when a target dimension is 0, so
                // updateLayoutMetrics must already have set viewWidth and toolbarTop.
                Bitmap resource = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), AnalyticsMainApp.templateDrawableIds.get(drawableIndex)));
                Bitmap scaledTemplate = Bitmap.createScaledBitmap(resource, this.viewWidth, this.toolbarTop, true);
                this.backgroundBitmap = scaledTemplate;
                // The template fills the whole area above the toolbar; Main records whether it has
                // fully transparent pixels.
                Main.templateHasHoles = hasTransparentPixels(scaledTemplate, this.viewWidth, this.toolbarTop);
                resource.recycle();
                return;
            case decoration:
                Point position = new Point(0, Main.statusBarHeight);
                Bitmap source = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), AnalyticsMainApp.decorationDrawableIds.get(drawableIndex)));
                // Caps the width at half the screen and keeps the aspect ratio. Example: on a 1080
                // px wide screen an 800 by 400 image gives aspect 2 and becomes 540 by 270, then x
                // is (1080 - 540) / 2 = 270.
                float aspect = ((float) source.getWidth()) / ((float) source.getHeight());
                int maxWidth = Main.displayMetrics.widthPixels / 2;
                if (source.getWidth() > maxWidth) {
                    Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, (int) (((float) maxWidth) / aspect), true);
                    source.recycle();
                    source = scaled;
                }
                position.x = (Main.displayMetrics.widthPixels - source.getWidth()) / 2;
                // Centres vertically on the full display height, not on the area above the
                // toolbar.
                position.y = (Main.displayMetrics.heightPixels - source.getHeight()) / 2;
                // Deselects the previous item so the new one becomes the only selected item.
                if (this.currentItem != null) {
                    this.currentItem.setSelected(false);
                }
                this.currentItem = new PuzzleItem(source, position, Main.currentMode);
                this.items.add(this.currentItem);
                return;
            case text:
                this.borderPaint.setAntiAlias(true);
                this.borderPaint.setColor(brushColor);
                // Every new text item starts as a 500 by 300 box with its top-left corner at
                // (100,100); selectionRect and the item share these bounds.
                this.selectionRect.left = 100.0f;
                this.selectionRect.top = 100.0f;
                this.selectionRect.right = 600.0f;
                this.selectionRect.bottom = 400.0f;
                this.gesture = Gesture.none;
                Point textPoint = new Point();
                textPoint.x = (int) selectionRect.left;
                textPoint.y = (int) selectionRect.top;
                if (this.currentItem != null) {
                    this.currentItem.setSelected(false);
                }
                Context context = (Context) Main.contextHolder.get();
                Objects.requireNonNull(context);
                this.currentItem = new PuzzleItem(context.getString(Strings.default_text), textPoint, Main.currentMode);
                // Width and height come from the same rectangle, so the item and selectionRect
                // agree until the next drag or resize.
                this.currentItem.setWidth((int) (selectionRect.right - selectionRect.left));
                this.currentItem.setHeight((int) (selectionRect.bottom - selectionRect.top));
                this.items.add(this.currentItem);
                return;
            default:
                return;
        }
    }

    public void drawItems(Canvas canvas, boolean drawSelection) {
        // Render every puzzle item onto the bitmap canvas
        this.itemCanvas.drawColor(Main.backgroundColor);
        if (this.backgroundBitmap != null) {
            this.itemCanvas.drawBitmap(this.backgroundBitmap, 0f, 0f, null);
        }
        for (int index = 0; index < this.items.size(); index++) {
            PuzzleItem item = (PuzzleItem) this.items.get(index);
            Button toolbarButton = (Button) Main.toolbarButtonHolder.get();
            Objects.requireNonNull(toolbarButton);
            // An item whose top edge is within 20 px of the toolbar, or below it, is recycled and
            // removed; the index decrement keeps the loop from skipping the entry that slides into
            // its place.
            int displayBottom = Main.displayMetrics.heightPixels - toolbarButton.getHeight();
            if (item.getY() > displayBottom - 20) {
                item.recycle();
                this.items.remove(index--);
            } else if (item.getBitmap() != null) {
                this.itemCanvas.drawBitmap(item.getBitmap(), (float) item.getX(), (float) item.getY(), null);
                if (item.isSelected() && drawSelection) {
                    drawSelectionFrame(this.itemCanvas, item);
                }
            } else {
                // For the selected text item, copies the edited selectionRect into the item,
                // rebuilds it, and hands over the pending angle. Zeroing the static afterwards
                // makes each rotate tap count once.
                if (item.isSelected() && drawSelection) {
                    drawTextToolbar(this.itemCanvas);
                    item.setWidth((int) (selectionRect.right - selectionRect.left));
                    item.setHeight((int) (selectionRect.bottom - selectionRect.top));
                    item.setX((int) selectionRect.left);
                    item.setY((int) selectionRect.top);
                    item.rebuildBitmap();
                    item.setAngle(angle);
                    angle = 0;
                }
                // Text is laid out afresh each frame into a new ARGB bitmap the size of the item,
                // with lines wrapped at the item's width.
                Bitmap textBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(textBitmap);
                Typeface currentTypeface = item.getTypeface();
                TextPaint textPaint = item.getPaint();
                textPaint.setTypeface(currentTypeface);
                DynamicLayout textLayout = new DynamicLayout(item.getText().subSequence(0, item.getText().length()), textPaint, item.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                textLayout.draw(drawCanvas);
                itemCanvas.save();
                // Saving before the rotation and restoring after it confines the turn about the
                // item's centre to this one text bitmap.
                itemCanvas.rotate(item.getAngle(), item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
                itemCanvas.drawBitmap(textBitmap, (float) item.getX(), (float) item.getY(), null);
                itemCanvas.restore();
            }
        }
        // Strokes go on top of the composed items, so drawing always covers the items.
        canvas.drawBitmap(itemBitmap, 0f, 0f, null);
        canvas.drawBitmap(strokeBitmap, 0f, 0f, null);
    }

    /**
     * The round colour button is painted first and the live stroke last. If anything throws, the
     * frame is dropped, garbage collection is requested, and invalidate schedules another attempt.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            drawButtonCircle(canvas);
            drawItems(canvas, true);
            canvas.drawPath(strokePath, strokePaint);
        } catch (Exception ex) {
            System.gc();
            invalidate();
        }
    }

    /**
     * Only the first call allocates the two full-width layers, each the view height minus
     * Main.bottomBarHeight, and clears the item layer to transparent.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.sizeInitialized) {
            itemBitmap = Bitmap.createBitmap(w, h - Main.bottomBarHeight, Bitmap.Config.ARGB_8888);
            this.itemCanvas = new Canvas(itemBitmap);
            strokeBitmap = Bitmap.createBitmap(w, h - Main.bottomBarHeight, Bitmap.Config.ARGB_8888);
            this.strokeCanvas = new Canvas(strokeBitmap);
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.itemCanvas.drawRect(0f, 0f, (float) w, (float) (h - Main.bottomBarHeight), clearPaint);
            this.sizeInitialized = true;
        }
    }

    /**
     * Consumes every event; each one ends with invalidate so the frame reflects the updated state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // These comparisons use the raw action, so they match only the first finger's down, up and
        // move; later fingers go through the masked checks below.
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownTime = System.currentTimeMillis();
            // Selection runs before the stroke starts, so a toolbar tap in drawing mode still
            // starts a stroke.
            selectAt(x, y);
            // Text and decoration modes also start a stroke, because startStroke seeds the lastX
            // and lastY values that resizing relies on.
            if (Main.currentMode == Main.Mode.dcolor || Main.currentMode == Main.Mode.decoration || Main.currentMode == Main.Mode.text) {
                startStroke((float) x, (float) y);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Only dcolor mode extends and bakes strokes into the persistent layer.
            if (Main.currentMode == Main.Mode.dcolor) {
                endStroke();
            }
            if (this.activeItem != null) {
                // A press of 500 ms or less counts as a tap. The first selected text item in the
                // list that contains the lift point opens in Main's text editor.
                if (System.currentTimeMillis() - this.touchDownTime <= 500) {
                    int itemIndex = 0;
                    while (true) {
                        if (itemIndex < this.items.size()) {
                            PuzzleItem item = (PuzzleItem) this.items.get(itemIndex);
                            if (item != null && x > item.getX() && x < item.getX() + item.getWidth() && y > item.getY() && y < item.getY() + item.getHeight() && item.isSelected() && item.getType() == Main.Mode.text) {
                                Main.editText(item);
                                break;
                            }
                            itemIndex++;
                        } else {
                            break;
                        }
                    }
                }
                // Ends the gesture only when an item was active.
                this.gesture = Gesture.none;
                this.activeItem = null;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (Main.currentMode == Main.Mode.dcolor) {
                addStrokePoint((float) x, (float) y);
            }
            if (this.activeItem != null) {
                // A gesture still at none becomes drag on the first move, so even a small slide
                // after touch-down moves the item.
                if (this.gesture == Gesture.none || this.gesture == Gesture.drag) {
                    this.gesture = Gesture.drag;
                    this.activeItem.setX(x - this.dragOffsetX);
                    this.activeItem.setY(y - this.dragOffsetY);
                    // For text, selectionRect is the item's live bounds, so it moves with the item
                    // or drawItems would snap the item back.
                    if (this.activeItem.getType() == Main.Mode.text) {
                        this.selectionRect.left = x - this.dragOffsetX;
                        this.selectionRect.top = y - this.dragOffsetY;
                        this.selectionRect.right = this.selectionRect.left + this.activeItem.getWidth();
                        this.selectionRect.bottom = this.selectionRect.top + this.activeItem.getHeight();
                    }
                } else if (this.gesture == Gesture.resize && this.activeItem.getType() == Main.Mode.text) {
                    // The handle sits at the top-right, so dragging it moves only the top and
                    // right edges, while bottom and left stay fixed.
                    this.selectionRect.top += y - this.lastY;
                    this.selectionRect.right += x - this.lastX;
                    // Keeps the text box at least 30 px each way. Example: with top 100 and bottom
                    // 400, a move of +290 px gives top 390 and height 10, so top is pulled back to
                    // 370.
                    if (this.selectionRect.bottom - this.selectionRect.top < 30.0f) {
                        this.selectionRect.top = this.selectionRect.bottom - 30.0f;
                    }
                    if (this.selectionRect.right - this.selectionRect.left < 30.0f) {
                        this.selectionRect.right = this.selectionRect.left + 30.0f;
                    }
                    this.lastY = (float) y;
                    this.lastX = (float) x;
                    // Only y is pushed to the item now; drawItems copies the full rectangle into
                    // the selected text item on the next frame.
                    this.activeItem.setY((int) this.selectionRect.top);
                } else if (this.gesture == Gesture.resize && this.activeItem.getType() == Main.Mode.decoration) {
                    // Decoration resize first rebuilds selectionRect from the item's current
                    // bounds, then moves its top and right edges by the finger's movement since
                    // the last event.
                    this.selectionRect.left = this.activeItem.getX();
                    this.selectionRect.top = this.activeItem.getY();
                    this.selectionRect.right = this.selectionRect.left + this.activeItem.getWidth();
                    this.selectionRect.bottom = this.selectionRect.top + this.activeItem.getHeight();
                    this.selectionRect.top += y - this.lastY;
                    this.selectionRect.right += x - this.lastX;
                    this.lastY = (float) y;
                    this.lastX = (float) x;
                    this.activeItem.setY((int) this.selectionRect.top);
                    // resize is given height first, then width.
                    this.activeItem.resize((int) (this.selectionRect.bottom - this.selectionRect.top), (int) (this.selectionRect.right - this.selectionRect.left));
                }
            }
        }
        // ACTION_MASK strips the pointer index from multi-touch actions.
        int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            if (this.activeItem != null) {
                this.gesture = Gesture.zoom;
            }
        } else if (actionCode == MotionEvent.ACTION_POINTER_UP && this.activeItem != null) {
            // Lifting a second finger ends the gesture. For decorations, the frame size is taken
            // from the bitmap's current dimensions so later frames match what is drawn.
            this.gesture = Gesture.drag;
            if (this.activeItem.getType() == Main.Mode.decoration) {
                this.activeItem.setFrameWidth(this.activeItem.getBitmap().getWidth());
                this.activeItem.setFrameHeight(this.activeItem.getBitmap().getHeight());
            }
            // Clearing the active item means further moves of the remaining finger change nothing
            // until the next touch-down.
            this.activeItem = null;
        }
        invalidate();
        return true;
    }

    /**
     * Stores the context only for the calling thread; openColorPicker must run on that same thread
     * to read it.
     */
    public void setContext(Context context) {
        contextHolder.set(context);
    }
}
