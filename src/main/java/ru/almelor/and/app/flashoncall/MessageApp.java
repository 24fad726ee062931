package ru.almelor.and.app.flashoncall;

/**
 * One chat row of the setup wizard: who sent it (1002 helper, 1001 user) and its text.
 */
public class MessageApp {

	private int from;
	private String text;

	public MessageApp(int from, String text) {
		this.from = from;
		this.text = text;
	}

	public int getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}
}
