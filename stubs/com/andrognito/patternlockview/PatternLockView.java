// Stand-in for PatternLockView (com.andrognito.patternlockview), which no registry here serves:
// a 3x3 grid of dots that the user joins by touch; the members this app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    private static final int DOT_COUNT = 3;

    /** One dot of the grid; the view keeps one instance per cell. */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final Dot[][] dots = new Dot[DOT_COUNT][DOT_COUNT];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * Reads no styled attributes from attrs, so the grid stays 3x3 here and getDotCount always
     * gives 3, whatever the layout sets; the library's view reads dotCount and its look from the
     * layout.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dots[r][c] = new Dot(r, c);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (240 * density));
        setMinimumHeight((int) (240 * density));
        dotPaint.setColor(Color.parseColor("#9E9E9E"));
        selectedPaint.setColor(Color.parseColor("#2E7D32"));
        linePaint.setColor(Color.parseColor("#802E7D32"));
        linePaint.setStrokeWidth(6 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                for (PatternLockViewListener l : listeners) l.onStarted();
                addDotAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) addDotAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addDotAt(fingerX, fingerY);
                    drawing = false;
                    // A copy, since a listener may clear the pattern while it reads it.
                    List<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : listeners) l.onComplete(drawn);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Adds the dot whose circle of touch holds the point, once per drawing. */
    private void addDotAt(float x, float y) {
        float cellW = cellWidth();
        float cellH = cellHeight();
        if (cellW <= 0 || cellH <= 0) return;
        int column = (int) ((x - getPaddingLeft()) / cellW);
        int row = (int) ((y - getPaddingTop()) / cellH);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) return;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float reach = Math.min(cellW, cellH) * 0.35f;
        if (dx * dx + dy * dy > reach * reach) return;
        Dot dot = dots[row][column];
        if (pattern.contains(dot)) return;
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener l : listeners) l.onProgress(progress);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, linePaint);
        }
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        for (Dot[] row : dots) {
            for (Dot dot : row) {
                canvas.drawCircle(centerX(dot.column), centerY(dot.row), radius,
                        pattern.contains(dot) ? selectedPaint : dotPaint);
            }
        }
    }
}
