/*
 * Draws a vertical slider with a plus button at the top, a minus button at the bottom and a handle
 * between them, and turns pointer input into an integer value in minValue..maxValue. A value maps
 * linearly to the handle's centre: maxValue sits at sliderTop and minValue trackLength pixels
 * below. Pressing or dragging on the track applies the reverse mapping. A release on the minus or
 * plus end steps one from the value saved at press time, and then onValueChanged reports the
 * value. setPosition must be called before drawing or pointer handling, since every position is
 * derived from originY and trackHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public abstract class Slider implements View {
	private Image rollerImage;
	private Image rollerBorderImage;
	private Image barImage;
	private Image barOverImage;
	private Image sliderImage;
	private Image sliderOverImage;
	private Image minusImage;
	private Image plusImage;
	private Image rubberImage;
	private Image rubberOverImage;

	/**
	 * Value when the accepted press began; the end buttons step from it.
	 */
	private int savedValue;
	private int value;
	private int sliderTop; // the upper position of the slider
	private int originY; // top of the track, where the plus end is
	private int trackHeight; // dist from plus to minus end
	private int minValue;
	private int maxValue;
	/**
	 * Non-null only during a press that hit the slider; without it, drags and releases change
	 * nothing.
	 */
	private Point pressedPointer;
	/**
	 * Pointer position while pressed, used to choose the highlighted images.
	 */
	private Point dragPointer;

	public abstract void onValueChanged(int value);

	public Slider(int minValue, int maxValue, int value) {
		// An initial value outside the range is rejected, while setValue later ignores
		// out-of-range values without error.
		if (value < minValue || value > maxValue)
			throw new IllegalArgumentException();
		this.minValue = minValue;
		this.maxValue = maxValue;
		savedValue = this.value = value;

		rollerImage = NaviMap.getImages().getImage("roller");
		rollerBorderImage = NaviMap.getImages().getImage("rollerborder");
		barImage = NaviMap.getImages().getImage("bar");
		barOverImage = NaviMap.getImages().getImage("barover");
		sliderImage = NaviMap.getImages().getImage("slider");
		sliderOverImage = NaviMap.getImages().getImage("sliderover");
		minusImage = NaviMap.getImages().getImage("minus");
		plusImage = NaviMap.getImages().getImage("plus");
		rubberImage = NaviMap.getImages().getImage("rubber");
		rubberOverImage = NaviMap.getImages().getImage("rubberover");
	}

	public final void setPosition(int top, int length) {
		originY = top;
		trackHeight = length;
		// Centre of the handle at its topmost position: below the plus bar, plus half the handle
		// height and one pixel.
		sliderTop = originY + barImage.getHeight() + sliderImage.getHeight() / 2 + 1;
	}

	public final void setValue(int value) {
		if (value >= minValue && value <= maxValue)
			this.value = value;
	}

	public final void draw(Graphics g) {
		// Draw the roller
		int y = originY, h = rollerImage.getHeight(), end = originY + trackHeight;
		// Tiles the roller image down the track and cuts the last tile to fit: a 25-pixel roller
		// over 60 pixels draws 25, 25 and 10.
		do {
			h = Math.min(h, end - y);
			g.drawRegion(rollerImage, 0, 0, rollerImage.getWidth(), h, Sprite.TRANS_NONE, 0, y, Graphics.TOP | Graphics.LEFT);
		} while ((y += h) < end);

		// One tick per integer value from minValue to maxValue, at the positions the handle can
		// take.
		for (int i = minValue; i <= maxValue; i++) {
			y = sliderTop + trackLength() - trackLength() * (i - minValue) / (maxValue - minValue);
			g.drawImage(rollerBorderImage, 0, y, Graphics.VCENTER | Graphics.LEFT);
		}

		// Draw the minus end of the slider
		{
			Image theImage = (dragPointer != null && isOnMinusEnd(dragPointer))
					? barOverImage : barImage;
			g.drawImage(theImage, 0, originY + trackHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(minusImage, barImage.getWidth() - barImage.getHeight() / 2, originY + trackHeight - barImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Draw the plus end of the slider
		{
			Image theImage = (dragPointer != null && isOnPlusEnd(dragPointer))
					? barOverImage : barImage;
			g.drawImage(theImage, 0, originY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(plusImage, barImage.getWidth() - barImage.getHeight() / 2, originY + barImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Draw the actual slider
		{
			// Example: with range 0..10, trackLength 100 and sliderTop 50, value 3 gives 50+100-30
			// = 120, value 0 gives 150 and value 10 gives 50.
			y = sliderTop + trackLength() - trackLength() * (value - minValue) / (maxValue - minValue);
			Image theSlider = sliderImage;
			Image theRubber = rubberImage;
			if (dragPointer != null && isOnTrack(dragPointer)) {
				theSlider = sliderOverImage;
				theRubber = rubberOverImage;
			}
			g.drawImage(theSlider, 0, y, Graphics.VCENTER | Graphics.LEFT);
			g.drawImage(theRubber, barImage.getWidth() - barImage.getHeight() / 2, y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void reset() {}

	public final void onShow() {}

	public final void onHide() {}

	public final void onKeyPress(int keyCode, int action) {}

	public final void onKeyRelease(int keyCode, int action) {}

	public final void onPointerDrag(Point pointer) {
		if (pressedPointer != null) {
			dragPointer = pointer;
			// Inverse of the draw mapping: in the example above, a pointer at y 120 gives
			// 10*30/100+0 = 3. Points beyond the ends give values outside the range, which
			// setValue drops.
			if (isOnTrack(pointer))
				setValue((maxValue - minValue) * (sliderTop + trackLength() - pointer.y) / trackLength() + minValue);
			repaintSlider();
		}
	}

	public final boolean onPointerPress(Point pointer) {
		// A press is accepted only on the track, the handle or either end button; otherwise false
		// is returned and no state changes.
		boolean pressAllowed = isOnTrack(pointer) || isOnMinusEnd(pointer) || isOnPlusEnd(pointer);
		if (pressAllowed) {
			// Saved before a track press moves the value, so a release on an end steps from the
			// value before the press.
			savedValue = value;
			dragPointer = pressedPointer = pointer;
			// Adjust the level when pressed over the track.
			if (isOnTrack(pointer))
				setValue((maxValue - minValue) * (sliderTop + trackLength() - pointer.y) / trackLength() + minValue);
			repaintSlider();
			return true;
		} else {
			return false;
		}
	}

	// Increment or decrement the value depending on where
	// the pointer was released.
	// Values are only updated when the press action was allowed and valid.
	public final void onPointerRelease(Point pointer) {
		if (pressedPointer != null) {
			pressedPointer = null;
			dragPointer = null;
			// At the range limits the step falls outside and setValue leaves the value as it was;
			// onValueChanged still runs.
			if (isOnMinusEnd(pointer))
				setValue(savedValue - 1);
			else if (isOnPlusEnd(pointer))
				setValue(savedValue + 1);
			onValueChanged(value);
		} else {
			pressedPointer = null;
			dragPointer = null;
		}
	}

	private int trackLength() {
		// Distance the handle centre can travel: the track minus both end bars, the handle height
		// and a two-pixel margin.
		return trackHeight - 2 * barImage.getHeight() - sliderImage.getHeight() - 2;
	}

	private boolean isOnPlusEnd(Point pointer) {
		return pointer.x <= barImage.getWidth()
				&& pointer.y >= originY - barImage.getHeight() / 2
				&& pointer.y <= originY + barImage.getHeight();
	}

	private boolean isOnMinusEnd(Point pointer) {
		return pointer.x <= barImage.getWidth()
				&& pointer.y <= originY + trackHeight + barImage.getHeight() / 2
				&& pointer.y >= originY + trackHeight - barImage.getHeight();
	}

	/**
	 * Accepts the roller column, widened to 4/3 of its width, between the end bars, or a
	 * bar-height box centred on the handle and as wide as the bars.
	 */
	private boolean isOnTrack(Point pointer) {
		if (pointer.x <= 4 * rollerImage.getWidth() / 3
				&& pointer.y > originY + barImage.getHeight()
				&& pointer.y < originY + trackHeight - barImage.getHeight())
			return true;
		int lever = sliderTop + trackLength() - trackLength() * (value - minValue) / (maxValue - minValue) - barImage.getHeight() / 2;
		return pointer.x <= barImage.getWidth()
				&& pointer.y >= lever && pointer.y <= lever + barImage.getHeight();
	}

	private void repaintSlider() {
		// Repaints only the slider's column, from originY down trackHeight pixels.
		NaviMap.getScreen().repaint(0, originY, barImage.getWidth(), trackHeight);
	}
}
