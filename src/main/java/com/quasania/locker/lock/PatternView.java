package com.quasania.locker.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A size x size grid of circles. A stroke through the circles draws a pattern, reported to the
 * PatternListener as it starts, grows, ends or is cancelled.
 */
public class PatternView extends View {

	/**
	 * One grid position.
	 */
	public static class Cell {
		public final int row;
		public final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return new Cell(row, column);
		}
	}

	private int size = 3;
	private final List<Cell> cells = new ArrayList<Cell>();
	private boolean[][] selected = new boolean[size][size];
	private DisplayMode displayMode = DisplayMode.Correct;
	private PatternListener listener;
	private boolean inputEnabled = true;
	private boolean inProgress;
	private boolean stealth;
	private boolean errorStealth;
	private boolean tactileFeedback = true;
	private Drawable selectedDrawable;
	private float touchX;
	private float touchY;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStrokeWidth(4);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the grid to size x size and clears the pattern.
	 */
	public void setSize(int size) {
		this.size = size;
		selected = new boolean[size][size];
		clearPattern();
	}

	/**
	 * The number of cells drawn so far.
	 */
	public int getCellCount() {
		return cells.size();
	}

	/**
	 * One char (row * 3 + column) per drawn cell, in drawing order; PatternParser reads it back.
	 */
	public String getPatternString() {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : cells) {
			sb.append((char) (cell.row * 3 + cell.column));
		}
		return sb.toString();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * Empties the pattern at once, cancelling a pending delayed clear.
	 */
	public void clearPattern() {
		removeCallbacks(clearRunnable);
		cells.clear();
		selected = new boolean[size][size];
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	public void clearPatternDelayed(long millis) {
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, millis);
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	/**
	 * In stealth mode the drawn path and cells are not shown.
	 */
	public void setInStealthMode(boolean stealth) {
		this.stealth = stealth;
		invalidate();
	}

	/**
	 * In error stealth mode a wrong pattern is not shown.
	 */
	public void setInErrorStealthMode(boolean errorStealth) {
		this.errorStealth = errorStealth;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/**
	 * Drawable shown on the selected cells, in place of a filled circle.
	 */
	public void setSelectedBitmap(int drawableRes) {
		selectedDrawable = getResources().getDrawable(drawableRes);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		int side = Math.min(width, height);
		setMeasuredDimension(side, side);
	}

	private float centerX(int column) {
		return (column + 0.5f) * getWidth() / size;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / size;
	}

	/**
	 * The cell whose circle holds the point, or null.
	 */
	private Cell hitCell(float x, float y) {
		float radius = Math.min(getWidth(), getHeight()) / (size * 3f);
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				Cell cell = hitCell(touchX, touchY);
				// A stroke starts on its first cell, which may belong to the pattern still shown.
				if (cell != null && (!inProgress || !selected[cell.row][cell.column])) {
					// The start is reported before the first cell is added: the listener clears the
					// previous pattern there.
					if (!inProgress) {
						if (listener != null) {
							listener.onPatternStart();
						}
						clearPattern();
						inProgress = true;
					}
					selected[cell.row][cell.column] = true;
					cells.add(cell);
					if (tactileFeedback) {
						performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					}
					if (listener != null) {
						listener.onPatternProgress();
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (inProgress) {
					inProgress = false;
					if (listener != null) {
						listener.onPatternComplete();
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				if (listener != null) {
					listener.onPatternReset();
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = displayMode == DisplayMode.Wrong;
		boolean showPath = wrong ? !errorStealth : !stealth;
		int color = wrong ? Color.RED : Color.WHITE;
		float radius = Math.min(getWidth(), getHeight()) / (size * 3f);

		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				canvas.drawCircle(centerX(column), centerY(row), radius, circlePaint);
			}
		}
		if (!showPath || cells.isEmpty()) {
			return;
		}

		circlePaint.setColor(color);
		circlePaint.setStyle(Paint.Style.FILL);
		for (Cell cell : cells) {
			float x = centerX(cell.column);
			float y = centerY(cell.row);
			if (selectedDrawable != null && !wrong) {
				selectedDrawable.setBounds((int) (x - radius), (int) (y - radius),
						(int) (x + radius), (int) (y + radius));
				selectedDrawable.draw(canvas);
			} else {
				canvas.drawCircle(x, y, radius / 2, circlePaint);
			}
		}

		Path path = new Path();
		Cell first = cells.get(0);
		path.moveTo(centerX(first.column), centerY(first.row));
		for (Cell cell : cells) {
			path.lineTo(centerX(cell.column), centerY(cell.row));
		}
		if (inProgress) {
			path.lineTo(touchX, touchY);
		}
		pathPaint.setColor(color);
		pathPaint.setStrokeWidth(radius / 4);
		canvas.drawPath(path, pathPaint);
	}
}
