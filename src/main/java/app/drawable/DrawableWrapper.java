/*
 * Passes every drawing, sizing, state, tint and filter call straight to one wrapped Drawable. It
 * also registers itself as that drawable's callback, so the child's invalidate and schedule
 * requests reach whatever callback is attached to this wrapper. Bounds and level set on the
 * wrapper reach the child through onBoundsChange and onLevelChange, so the child always draws in
 * the wrapper's rectangle.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

	/**
	 * Must be non-null before draw or any forwarding method runs, since each one dereferences it
	 * directly. Assigning it from outside the constructor does not attach this wrapper as the new
	 * child's callback.
	 */
	public Drawable wrapped;

	public DrawableWrapper(Drawable drawable) {
		Drawable previous = this.wrapped;
		if (previous != null) {
			previous.setCallback(null);
		}

		// Attaching this wrapper as the callback is what lets invalidateDrawable and the
		// scheduling methods below receive the child's requests.
		wrapped = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		this.wrapped.draw(canvas);
	}

	public final int getChangingConfigurations() {
		return wrapped.getChangingConfigurations();
	}

	public final Drawable getCurrent() {
		return this.wrapped.getCurrent();
	}

	public final int getIntrinsicHeight() {
		return this.wrapped.getIntrinsicHeight();
	}

	public final int getIntrinsicWidth() {
		return this.wrapped.getIntrinsicWidth();
	}

	public final int getMinimumHeight() {
		return this.wrapped.getMinimumHeight();
	}

	public final int getMinimumWidth() {
		return this.wrapped.getMinimumWidth();
	}

	public final int getOpacity() {
		return this.wrapped.getOpacity();
	}

	public final boolean getPadding(Rect rect) {
		return this.wrapped.getPadding(rect);
	}

	/**
	 * Returns the child's state set rather than the wrapper's own, matching setState, which also
	 * only updates the child.
	 */
	public final int[] getState() {
		return this.wrapped.getState();
	}

	public final Region getTransparentRegion() {
		return this.wrapped.getTransparentRegion();
	}

	public final void invalidateDrawable(Drawable drawable) {
		// The argument is ignored and the wrapper invalidates itself, so the view hosting the
		// wrapper redraws and its draw reaches the child.
		invalidateSelf();
	}

	public final boolean isAutoMirrored() {
		return this.wrapped.isAutoMirrored();
	}

	public final boolean isStateful() {
		return this.wrapped.isStateful();
	}

	public final void jumpToCurrentState() {
		this.wrapped.jumpToCurrentState();
	}

	public final void onBoundsChange(Rect rect) {
		// Copies the wrapper's new bounds onto the child; without this the child would keep
		// drawing in its old rectangle.
		this.wrapped.setBounds(rect);
	}

	public final boolean onLevelChange(int level) {
		return this.wrapped.setLevel(level);
	}

	public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
		scheduleSelf(runnable, when);
	}

	public final void setAlpha(int alpha) {
		this.wrapped.setAlpha(alpha);
	}

	public final void setAutoMirrored(boolean mirrored) {
		this.wrapped.setAutoMirrored(mirrored);
	}

	public final void setChangingConfigurations(int configs) {
		this.wrapped.setChangingConfigurations(configs);
	}

	public final void setColorFilter(ColorFilter colorfilter) {
		this.wrapped.setColorFilter(colorfilter);
	}

	public final void setDither(boolean dither) {
		this.wrapped.setDither(dither);
	}

	public final void setFilterBitmap(boolean filter) {
		this.wrapped.setFilterBitmap(filter);
	}

	public void setHotspot(float x, float y) {
		this.wrapped.setHotspot(x, y);
	}

	public void setHotspotBounds(int left, int top, int right, int bottom) {
		this.wrapped.setHotspotBounds(left, top, right, bottom);
	}

	public boolean setState(int[] stateSet) {
		return this.wrapped.setState(stateSet);
	}

	public final void setTint(int tintColor) {
		this.wrapped.setTint(tintColor);
	}

	public final void setTintList(ColorStateList colorstatelist) {
		this.wrapped.setTintList(colorstatelist);
	}

	public final void setTintMode(PorterDuff.Mode mode) {
		this.wrapped.setTintMode(mode);
	}

	public boolean setVisible(boolean visible, boolean restart) {
		// Super updates the wrapper's own visibility flag first. The child's call sits on the left
		// of the OR, so it always runs. The result is true if either changed; for example, if the
		// wrapper is already visible but the child is hidden, super returns false, the child
		// returns true, and the result is true.
		boolean changed = super.setVisible(visible, restart);
		return this.wrapped.setVisible(visible, restart) || changed;
	}

	public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
		unscheduleSelf(runnable);
	}
}
