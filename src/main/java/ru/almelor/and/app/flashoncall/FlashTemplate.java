package ru.almelor.and.app.flashoncall;

/**
 * Blink pattern: millisBright is how long the whole blinking lasts, millisFlash the gap between
 * two toggles. One flash is two toggles (on and off).
 */
public class FlashTemplate {

	private int millisBright;
	private int millisFlash;

	public FlashTemplate(int millisBright, int millisFlash) {
		this.millisBright = millisBright;
		this.millisFlash = millisFlash;
	}

	public int getFlickerCount() {
		return millisBright / (millisFlash * 2);
	}

	public int getFlickerFrequency() {
		return millisFlash;
	}
}
