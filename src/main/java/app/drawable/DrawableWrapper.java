package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

	public Drawable wrapped;

	public DrawableWrapper(Drawable drawable) {
		Drawable previous = this.wrapped;
		if (previous != null) {
			previous.setCallback(null);
		}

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

	public final int[] getState() {
		return this.wrapped.getState();
	}

	public final Region getTransparentRegion() {
		return this.wrapped.getTransparentRegion();
	}

	public final void invalidateDrawable(Drawable drawable) {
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
		this.wrapped.setBounds(rect);
	}

	public final boolean onLevelChange(int i) {
		return this.wrapped.setLevel(i);
	}

	public final void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
		scheduleSelf(runnable, l);
	}

	public final void setAlpha(int i) {
		this.wrapped.setAlpha(i);
	}

	public final void setAutoMirrored(boolean flag) {
		this.wrapped.setAutoMirrored(flag);
	}

	public final void setChangingConfigurations(int i) {
		this.wrapped.setChangingConfigurations(i);
	}

	public final void setColorFilter(ColorFilter colorfilter) {
		this.wrapped.setColorFilter(colorfilter);
	}

	public final void setDither(boolean flag) {
		this.wrapped.setDither(flag);
	}

	public final void setFilterBitmap(boolean flag) {
		this.wrapped.setFilterBitmap(flag);
	}

	public void setHotspot(float f, float f1) {
		this.wrapped.setHotspot(f, f1);
	}

	public void setHotspotBounds(int i, int j, int k, int l) {
		this.wrapped.setHotspotBounds(i, j, k, l);
	}

	public boolean setState(int[] ai) {
		return this.wrapped.setState(ai);
	}

	public final void setTint(int i) {
		this.wrapped.setTint(i);
	}

	public final void setTintList(ColorStateList colorstatelist) {
		this.wrapped.setTintList(colorstatelist);
	}

	public final void setTintMode(PorterDuff.Mode mode) {
		this.wrapped.setTintMode(mode);
	}

	public boolean setVisible(boolean flag, boolean flag1) {
		boolean changed = super.setVisible(flag, flag1);
		return this.wrapped.setVisible(flag, flag1) || changed;
	}

	public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
		unscheduleSelf(runnable);
	}
}
