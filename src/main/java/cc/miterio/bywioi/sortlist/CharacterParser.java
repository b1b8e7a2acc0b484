package cc.miterio.bywioi.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音: each Chinese character of a text is replaced by its (first) pinyin spelling in lower
 * case without tone; any other character stays as it is.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 词组解析: the pinyin of the whole text.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] spell = null;
			if (c > 128) {
				try {
					spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					spell = null;
				}
			}
			if (spell != null && spell.length > 0) {
				buffer.append(spell[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
