/*
 * Encodes byte arrays to standard Base64 text with '=' padding and decodes such text back, using
 * two lookup tables filled once in the static initializer. encodeBase64 turns each 3-byte group
 * into four table characters, then encodes a trailing 1 or 2 bytes with padding. decodeBase64
 * strips whitespace, requires a multiple of four characters, decodes every group but the last, and
 * then handles the three legal shapes of the last group, trimming the output to match. Malformed
 * input makes the decoder return null instead of throwing.
 */
package com.obratix.android.utils;

public final class Base64Codec {
	/**
	 * Maps an ASCII code to its 6-bit value, or -1 for a character outside the alphabet; it covers
	 * only codes below 128, which isBase64Char checks before indexing.
	 */
	private static final byte[] DECODE_TABLE = new byte[128];
	private static final char[] ENCODE_TABLE = new char[64];
	static {
		// Every entry starts as -1, so anything not set below counts as invalid.
		for(int i = 0; i < 128; i++) DECODE_TABLE[i] = (byte) -1;
		
		// 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61; for example 'c'
		// becomes 2 + 26 = 28.
		for(int i = (int) 'Z'; i >= (int) 'A'; i--) DECODE_TABLE[i] = (byte) (i - (int) 'A');
		for(int i = (int) 'z'; i >= (int) 'a'; i--) DECODE_TABLE[i] = (byte) ( (i - (int) 'a') + 26);
		for(int i = (int) '9'; i >= (int) '0'; i--) DECODE_TABLE[i] = (byte) ( (i - (int) '0') + 52);
		DECODE_TABLE[(int) '+'] = 62;
		DECODE_TABLE[(int) '/'] = 63;
		
		for(int i = 0; i <= 25; i++) ENCODE_TABLE[i] = (char) ('A' + i);
		// i + j runs from 26 to 51, so i is the letter offset and the loop stops once 'z' is
		// written at index 51.
		for(int i = 0, j = 26; i + j <= 51; i++) ENCODE_TABLE[i + j] = (char) ('a' + i);
		for(int i = 0, j = 52; i + j <= 61; i++) ENCODE_TABLE[i + j] = (char) ('0' + i);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	/**
	 * 将byte[]数据加密成base64字符串
	 * @param srcBytes
	 *            要加密的数据
	 * @return 加密后的字符串
	 */
	public static String encodeBase64( byte[] srcBytes ) {
		if ( srcBytes == null )
			return null;

		final int nBits = srcBytes.length << 3; // 一共有多少bits
		if ( nBits == 0 )
			return ""; // 如果一个bit都没有，就返回空字符串

		// Example for 5 input bytes: nBits is 40, so nTrible is 1 and nRemainBits is 16, giving 4
		// + 4 = 8 output characters.
		final int nRemainBits = nBits % 24; // 不够24bit的剩余bit数
		final int nTrible = nBits / 24; // 一共有多少完整的3字节（24bit位）
		int nDesLength = nTrible << 2; // 计算加密后的字符串长度，每保存24bit需要四个字节
		if ( nRemainBits != 0 )
			nDesLength += 4; // 如果有剩余bit，则再加四个字符（即使只剩8个或16个bit）

		final char[] desStrChars = new char[nDesLength]; // 创建保存最终字符串的数组
		int nSrcIndex = 0; // 源字符串的索引
		int nDesIndex = 0; // 加密后字符串的索引
		// 开始遍历前面的所有完整24bit段
		for ( int i = 0; i < nTrible; i++ ) {
			// 源字符串中的三个字节结合为一个24bit的段，其中第一个字节的高位（bit）在前
			final byte b0 = srcBytes[nSrcIndex++]; // 24bit段中的第一个字节
			final byte b1 = srcBytes[nSrcIndex++]; // 24bit段中的第二个字节
			final byte b2 = srcBytes[nSrcIndex++]; // 24bit段中的第三个字节

			// 将三个字节的内容拆分成四段内容，每段6位，保存到四个字节中，然后再根据ENCODE_TABLE进行映射
			// 第一段（b0的高6位）
			byte tmp = b0;
			// On a byte, >> sign-extends, so for a negative b0 the shift leaves the top two bits
			// set; XOR with 0xc0 clears them. Example: b0 = 0x80 shifts to 0xE0, and XOR gives
			// 0x20 = 32, the high six bits of 0x80.
			tmp = (tmp & 0x80) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 第二段（b0的低两位和b1的高四位）
			tmp = b0;
			tmp &= 0x3; // 取出b0的低两位
			final byte tmpb1 = b1;
			// 将b0的低两位左移4位，为b1的高四位留出位置
			tmp = (byte) (tmp << 4);
			// The same trick applies here: XOR with 0xf0 clears the four copied sign bits, so only
			// b1's high nibble fills the low four bits.
			tmp |= (tmpb1 & 0x80) == 0 ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0); // 将tmp的低四位设置为b1的高四位
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 第三段（b1的低四位和b2的高两位）
			final byte tmpb2 = b2;
			tmp = b1;
			tmp &= 0xf; // 取出b1的低四位
			tmp <<= 2; // 左移2位，为b2的高两位留出位置
			// XOR with 0xfc removes the sign-extension bits, leaving b2's top two bits as a value
			// from 0 to 3.
			tmp = (byte) (tmp | ((tmpb2 & 0x80) == 0 ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xfc))); // 将tmp的低两位设置为b2的高两位
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 第四段（b2的低六位）
			tmp = b2;
			// The mask keeps the index in 0..63 whatever the sign of b2.
			tmp &= 0x3f; // 取出b2的低6位
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];
		}

		// 开始编码最后一部分多余的位（可能是16位和8位）
		if ( nRemainBits == 8 ) // 源字符串的最后8位
		{
			final byte b0 = srcBytes[nSrcIndex++]; // 取出最后一个字节
			byte tmp;

			// 取出第一个字节的高6位并编码
			tmp = b0;
			tmp = (tmp & 0x80) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 取出第一个字节的低2位和其余位
			tmp = b0;
			// Example for a last byte of 0x4D: its high six bits are 19, giving 'T'; its low two
			// bits 01 shifted to 16 give 'Q', so the tail is "TQ==".
			tmp &= 0x3;
			tmp <<= 4;
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp]; // 剩余的位总是等于0，这样就可以通过反编码恢复到原来的那个字节值了
			desStrChars[nDesIndex++] = '=';
			desStrChars[nDesIndex++] = '=';

		} else if ( nRemainBits == 16 ) // 源字符串的最后16位
		{
			final byte b0 = srcBytes[nSrcIndex++]; // 取出第一个字节
			final byte b1 = srcBytes[nSrcIndex++]; // 取出第二个字节
			byte tmp;

			// 第一段（b0的高6位）
			tmp = b0;
			tmp = (tmp & 0x80) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 第二段（b0的低两位和b1的高四位）
			tmp = b0;
			tmp &= 0x3; // 取出b0的低两位
			final byte tmpb1 = b1;
			tmp <<= 4; // 将b0的低两位左移4位，为b1的高四位留出位置
			tmp |= (tmpb1 & 0x80) == 0 ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0); // 将tmp的低四位设置为b1的高四位
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];

			// 第三段（b1的低四位，后面的两个位都为0，这样可以保证在解码的时候恢复到原来的值）
			tmp = b1;
			tmp &= 0xf; // 取出b1的低四位
			tmp <<= 2; // 左移2位，低两位补0
			desStrChars[nDesIndex++] = ENCODE_TABLE[tmp];
			// A single '=' marks that the last group held two bytes.
			desStrChars[nDesIndex++] = '=';

		}

		// 返回编码后的字符串
		return new String( desStrChars );
	}

	/**
	 * 判断一个字符是否为填充字符
	 * 
	 * @param ch
	 *            输入的字符
	 * @return 是否为填充字符'='
	 */
	private static boolean isPadding( char ch ) {
		return ch == '=';
	}

	/**
	 * 将使用base64编码加密后的字符串反编码（解密）成byte []
	 * @param srcStr
	 *            使用base64编码加密后的字符串
	 * @return 反编码后的数据
	 */
	public static byte[] decodeBase64( String srcStr ) {
		if ( srcStr == null )
			return null;

		// toCharArray returns a new array, so the in-place compaction below leaves srcStr
		// untouched.
		char[] srcChars = srcStr.toCharArray();
		int nSrcLength = 0;

		// 移除所有的空格字符后字符串的长度
		if ( srcChars != null ) {
			int i = 0;
			for ( char ch : srcChars ) {
				// 不需要处理空格
				boolean isSpace = ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t'));

				// 如果当前字符串不是空格，则把他放到srcChars的前面
				if ( !isSpace ) {
					// The write position nSrcLength never passes the read position i, so each
					// character is read before it can be overwritten; afterwards only the first
					// nSrcLength entries are meaningful.
					srcChars[nSrcLength++] = srcChars[i];
				}

				i++;
			}
		}

		// 如果长度不是4的倍数，将不能进行处理，返回null
		if ( nSrcLength % 4 != 0 )
			return null; // 字符串没有按照正确地加密后成为四个字符的倍数（或者不是一个正确地加密后的base64的字符串）

		// 实际的四个字符段的数量
		int srcSegmentValidSize = (nSrcLength / 4);
		// Input that is empty or all whitespace yields an empty array, not null.
		if ( srcSegmentValidSize == 0 )
			return new byte[0]; // 这个是一个正常的base64字符串，但是空字符串

		// Sized as if every group were full and trimmed later for padding; for example "TWFuTQ=="
		// has 2 groups, so 6 bytes are allocated and then cut to 4.
		int nDesLength = srcSegmentValidSize * 3;
		byte[] desBytes = new byte[nDesLength];

		int destIndex = 0; // 目标字符串的索引
		// The loop below decodes every group except the last, so padding may appear only in the
		// final group.
		int srcIndex = 0; // 源字符串的索引

		// 先处理所有的完整的24bit块
		for ( int i = 0; i < srcSegmentValidSize - 1; i++ ) {
			// 获取源字符串中的四个字节块
			char char0 = srcChars[srcIndex++];
			char char1 = srcChars[srcIndex++];
			char char2 = srcChars[srcIndex++];
			char char3 = srcChars[srcIndex++];

			// 如果有非法字符串，返回null
			if ( !(isBase64Char( char0 ) && isBase64Char( char1 ) && isBase64Char( char2 ) && isBase64Char( char3 ))
					|| isPadding( char0 ) || isPadding( char1 ) ) {
				return null;
			}

			// isBase64Char has already ensured that each char is below 128 and maps to 0..63, so
			// these values are non-negative and the shifts below need no sign masking.
			byte b0 = DECODE_TABLE[char0], b1 = DECODE_TABLE[char1], b2 = DECODE_TABLE[char2], b3 = DECODE_TABLE[char3];

			// 第一个字节（前六位+代表整体移动两位，相当于自动向前取整）
			desBytes[destIndex++] = (byte) (((b0 << 2) | (b1 >> 4)));

			// 第二个字节（b1的低四位+b2的高四位，b2的高四位移动后会自动丢掉低四位）
			desBytes[destIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));

			// 第三个字节
			desBytes[destIndex++] = (byte) ((b2 << 6) | (b3));
		}

		// 处理最后一段数据
		char char0 = srcChars[srcIndex++];
		char char1 = srcChars[srcIndex++];
		char char2 = srcChars[srcIndex++];
		char char3 = srcChars[srcIndex++];

		// 如果char0或char1不是合法字符（包括填充字符），返回null
		// 第一个字节和第二个字节不能为空
		if ( !isBase64Char( char0 ) || !isBase64Char( char1 ) )
			return null;

		// Only the first two characters must be data. Four data characters give 3 bytes, "xx=="
		// gives 1 and "xxx=" gives 2; any other mix, such as "xx=x", returns null.
		byte b0 = DECODE_TABLE[char0], b1 = DECODE_TABLE[char1];

		// 如果两个字节都不需要填充，全部拆包即可
		if ( isBase64Char( char2 ) && isBase64Char( char3 ) ) {
			byte b2 = DECODE_TABLE[char2], b3 = DECODE_TABLE[char3];

			// 第一个字节
			desBytes[destIndex++] = (byte) ((b0 << 2) | (b1 >> 4));

			// 第二个字节
			desBytes[destIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));

			// 第三个字节
			desBytes[destIndex++] = (byte) ((b2 << 6) | (b3));

		} else if ( isPadding( char2 ) && isPadding( char3 ) ) {
			// 如果后面的字节需要填充，那么检查前面的字节内容是否正常，如果低四位不为0，说明有内容丢失了
			if ( (b1 & 0xf) != 0 ) {
				return null; // 丢失了相应的数据，输入数据不正确
			}

			// 只需要取出第一个字节即可
			byte[] tmpDesBytes = new byte[(srcSegmentValidSize - 1) * 3 + 1];
			// The full groups' bytes are copied into an array one byte longer, and destIndex
			// already points just past them; for 2 groups the new length is (2-1)*3+1 = 4.
			System.arraycopy( desBytes, 0, tmpDesBytes, 0, (srcSegmentValidSize - 1) * 3 );
			desBytes = tmpDesBytes;

			// 第一个字节
			desBytes[destIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
		} else if ( isBase64Char( char2 ) && isPadding( char3 ) ) {
			// 只需要跳过第三个字节的填充内容即可，最后一个填充字节不需要检查，总是为0（最后6位为0）
			// 第二个字节的是否正常和上面的case bit1 && bit2 都是按正常字节进行处理
			byte b2 = DECODE_TABLE[char2];
			if ( (b2 & 0x3) != 0 ) // 检查第三个字符的低两位有没有丢失
				return null;

			// 只需要前两个字节，返回这两个字节的内容
			byte[] tmpDesBytes = new byte[(srcSegmentValidSize - 1) * 3 + 2];
			// The copy leaves room for two trailing bytes, (groups-1)*3+2 in total.
			System.arraycopy( desBytes, 0, tmpDesBytes, 0, (srcSegmentValidSize - 1) * 3 );
			desBytes = tmpDesBytes;

			// 第一个字节
			desBytes[destIndex++] = (byte) ((b0 << 2) | (b1 >> 4));

			// 第二个字节
			desBytes[destIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
		} else
			return null; // non-canonical and illegal cases

		return desBytes;
	}

	/**
	 * 判断一个字符是否为base64编码的字符
	 * @param inputChar
	 *            输入的字符
	 * @return 是否是base64编码的字符
	 */
	private static boolean isBase64Char( char inputChar ) {
		// The < 128 test comes first, so DECODE_TABLE is never indexed past its 128 entries.
		return inputChar < 128 && DECODE_TABLE[inputChar] != -1;
	}

}
