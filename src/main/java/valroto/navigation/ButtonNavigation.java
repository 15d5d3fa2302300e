package valroto.navigation;

/**
 * Keyboard navigation of one button: the names of the buttons reached
 * with the left, right, up and down keys ("" when there is none).
 */
public class ButtonNavigation {
	private String buttonName;
	private String left;
	private String right;
	private String up;
	private String down;

	public ButtonNavigation(String buttonName, String left, String right, String up, String down) {
		this.buttonName = buttonName;
		this.left = left;
		this.right = right;
		this.up = up;
		this.down = down;
	}

	public String getLeft() {
		return left;
	}

	public String getRight() {
		return right;
	}

	public String getUp() {
		return up;
	}

	public String getDown() {
		return down;
	}
}
