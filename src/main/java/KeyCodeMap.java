/**
 * Turns device key codes into game key indices 0 to 13: the digit characters map to their digit
 * values, and some negative codes and 21/22 share indices, so -1 and '2' both give 2. Other codes
 * pass through unchanged, so a raw 11 returns 11.
 */
public final class KeyCodeMap {

	/**
	 * Maps device key codes to game key indices; unmapped codes are returned unchanged.
	 */
	public static int mapKeyCode(int code) {
		int newCode = code;
		switch (code) {
			case '0':
				newCode = 0;
				break;
			case '1':
				newCode = 1;
				break;
			case '2':
			case -1:
				newCode = 2;
				break;
			case '3':
				newCode = 3;
				break;
			case '4':
			case -3:
				newCode = 4;
				break;
			case '5':
			case -5:
				newCode = 5;
				break;
			case -7:
			case 22:
			case -22:
				newCode = 11;
				break;
			case '6':
			case -4:
				newCode = 6;
				break;
			case '7':
				newCode = 7;
				break;
			case '8':
			case -2:
				newCode = 8;
				break;
			case '9':
				newCode = 9;
				break;
			case -6:
			case 21:
			case -21:
				newCode = 10;
				break;
			case '*':
				newCode = 12;
				break;
			case '#':
				newCode = 13;
				break;

		}
		return newCode;
	}

}
