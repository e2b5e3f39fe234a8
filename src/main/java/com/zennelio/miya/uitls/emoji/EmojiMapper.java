/*
 * Converts between emoji characters and short text codes made of "s" plus three digits, using one
 * static table that is filled once when the class loads. replaceEmojis and containsEmoji scan text
 * with a fixed precompiled pattern and look each match up in the table. buildPattern instead
 * assembles a new pattern from the table keys, and can also match codes already present in text.
 * formatCode and parseCode move between the integer and string forms of a code, and parseCode also
 * accepts an emoji and returns its table number. All state is static and is written only in the
 * static initializer, so no instance or setup call is needed before use.
 */
package com.zennelio.miya.uitls.emoji;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and is final, so it serves as a namespace for the emoji table and its
 * helpers.
 */
public final class EmojiMapper
{
	/**
	 * Maps each emoji, written as one BMP char or a surrogate pair, to its code; the digits after
	 * "s" are the number parseCode returns. Being a HashMap, its iteration order is not the
	 * insertion order, and buildPattern inherits whatever order keySet gives.
	 */
	private final static Map<String, String> emojiToCode = new HashMap<String, String>();
	/**
	 * Runs once, before any static method can read the table. put overwrites on a repeated key, so
	 * adding an emoji that is already present would silently replace its earlier code.
	 */
	static
	{
		emojiToCode.put("\uD83D\uDE0A", "s186");
		emojiToCode.put("\uD83D\uDE0D", "s187");
		emojiToCode.put("\uD83D\uDE18", "s188");
		emojiToCode.put("\uD83D\uDE33", "s189");
		emojiToCode.put("\uD83D\uDE21", "s190");
		emojiToCode.put("\uD83D\uDE13", "s191");
		emojiToCode.put("\uD83D\uDE32", "s192");
		emojiToCode.put("\uD83D\uDE2D", "s193");
		emojiToCode.put("\uD83D\uDE01", "s194");
		emojiToCode.put("\uD83D\uDE31", "s195");
		emojiToCode.put("\uD83D\uDE16", "s196");
		emojiToCode.put("\uD83D\uDE09", "s197");
		emojiToCode.put("\uD83D\uDE0F", "s198");
		emojiToCode.put("\uD83D\uDE1C", "s199");
		emojiToCode.put("\uD83D\uDE30", "s200");
		emojiToCode.put("\uD83D\uDE22", "s201");
		emojiToCode.put("\uD83D\uDE1A", "s202");
		emojiToCode.put("\uD83D\uDE04", "s203");
		emojiToCode.put("\uD83D\uDE2A", "s204");
		emojiToCode.put("\uD83D\uDE23", "s205");
		emojiToCode.put("\uD83D\uDE14", "s206");
		emojiToCode.put("\uD83D\uDE20", "s207");
		emojiToCode.put("\uD83D\uDE0C", "s208");
		emojiToCode.put("\uD83D\uDE1D", "s209");
		emojiToCode.put("\uD83D\uDE02", "s210");
		emojiToCode.put("\uD83D\uDE25", "s211");
		emojiToCode.put("\uD83D\uDE03", "s212");
		emojiToCode.put("\uD83D\uDE28", "s215");
		emojiToCode.put("\uD83D\uDE12", "s213");
		emojiToCode.put("\uD83D\uDE37", "s214");
		emojiToCode.put("\uD83D\uDE1E", "s216");
		emojiToCode.put("\uD83D\uDC7F", "s217");
		emojiToCode.put("\uD83D\uDC7D", "s218");
		emojiToCode.put("\uD83D\uDC40", "s219");
		emojiToCode.put("\uD83D\uDC43", "s220");
		emojiToCode.put("\uD83D\uDC44", "s221");
		emojiToCode.put("\uD83D\uDC42", "s222");
		emojiToCode.put("\u2764", "s223");
		emojiToCode.put("\uD83D\uDC94", "s224");
		emojiToCode.put("\uD83D\uDC98", "s225");
		emojiToCode.put("\uD83D\uDC9D", "s226");
		emojiToCode.put("\uD83D\uDC9C", "s227");
		emojiToCode.put("\uD83D\uDC9B", "s228");
		emojiToCode.put("\uD83D\uDC9A", "s229");
		emojiToCode.put("\uD83D\uDC99", "s230");
		emojiToCode.put("\uD83D\uDCA9", "s231");
		emojiToCode.put("\uD83D\uDC4D", "s232");
		emojiToCode.put("\uD83D\uDC4E", "s233");
		emojiToCode.put("\uD83D\uDC4A", "s234");
		emojiToCode.put("\u270C", "s235");
		emojiToCode.put("\uD83D\uDC4C", "s236");
		emojiToCode.put("\uD83D\uDCAA", "s237");
		emojiToCode.put("\uD83D\uDC46", "s238");
		emojiToCode.put("\uD83D\uDC47", "s239");
		emojiToCode.put("\uD83D\uDC48", "s240");
		emojiToCode.put("\uD83D\uDC49", "s241");
		emojiToCode.put("\u270A", "s242");
		emojiToCode.put("\uD83D\uDC50", "s243");
		emojiToCode.put("\uD83D\uDE4F", "s244");
		emojiToCode.put("\uD83D\uDE4C", "s245");
		emojiToCode.put("\uD83D\uDC4F", "s246");
		emojiToCode.put("\uD83D\uDC67", "s247");
		emojiToCode.put("\uD83D\uDC66", "s248");
		emojiToCode.put("\uD83D\uDC69", "s249");
		emojiToCode.put("\uD83D\uDC68", "s250");
		emojiToCode.put("\uD83D\uDC76", "s251");
		emojiToCode.put("\uD83D\uDC75", "s252");
		emojiToCode.put("\uD83D\uDC74", "s253");
		emojiToCode.put("\uD83D\uDC73", "s254");
		emojiToCode.put("\uD83D\uDC72", "s255");
		emojiToCode.put("\uD83D\uDC71", "s256");
		emojiToCode.put("\uD83D\uDC78", "s257");
		emojiToCode.put("\uD83D\uDC77", "s258");
		emojiToCode.put("\uD83D\uDC82", "s259");
		emojiToCode.put("\uD83D\uDC6E", "s260");
		emojiToCode.put("\uD83D\uDE46", "s261");
		emojiToCode.put("\uD83D\uDE45", "s262");
		emojiToCode.put("\uD83D\uDC86", "s263");
		emojiToCode.put("\uD83D\uDC87", "s264");
		emojiToCode.put("\uD83D\uDC81", "s265");
		emojiToCode.put("\uD83D\uDC6F", "s266");
		emojiToCode.put("\uD83D\uDC6B", "s267");
		emojiToCode.put("\uD83C\uDF8E", "s268");
		emojiToCode.put("\uD83D\uDEB6", "s269");
		emojiToCode.put("\uD83C\uDFC3", "s270");
		emojiToCode.put("\uD83D\uDC83", "s271");
		emojiToCode.put("\uD83D\uDC91", "s272");
		emojiToCode.put("\uD83D\uDC8F", "s273");
		emojiToCode.put("\uD83D\uDC7C", "s274");
		emojiToCode.put("\uD83D\uDC80", "s275");
		emojiToCode.put("\uD83D\uDC31", "s276");
		emojiToCode.put("\uD83D\uDC36", "s277");
		emojiToCode.put("\uD83D\uDC2D", "s278");
		emojiToCode.put("\uD83D\uDC39", "s279");
		emojiToCode.put("\uD83D\uDC30", "s280");
		emojiToCode.put("\uD83D\uDC3A", "s281");
		emojiToCode.put("\uD83D\uDC38", "s282");
		emojiToCode.put("\uD83D\uDC2F", "s283");
		emojiToCode.put("\uD83D\uDC28", "s284");
		emojiToCode.put("\uD83D\uDC3B", "s285");
		emojiToCode.put("\uD83D\uDC37", "s286");
		emojiToCode.put("\uD83D\uDC2E", "s287");
		emojiToCode.put("\uD83D\uDC17", "s288");
		emojiToCode.put("\uD83D\uDC35", "s289");
		emojiToCode.put("\uD83D\uDC34", "s290");
		emojiToCode.put("\uD83D\uDC0D", "s291");
		emojiToCode.put("\uD83D\uDC26", "s292");
		emojiToCode.put("\uD83D\uDC14", "s293");
		emojiToCode.put("\uD83D\uDC27", "s294");
		emojiToCode.put("\uD83D\uDC1B", "s295");
		emojiToCode.put("\uD83D\uDC19", "s296");
		emojiToCode.put("\uD83D\uDC20", "s297");
		emojiToCode.put("\uD83D\uDC33", "s298");
		emojiToCode.put("\uD83D\uDC2C", "s299");
		emojiToCode.put("\u2600", "s300");
		emojiToCode.put("\u2614", "s301");
		emojiToCode.put("\uD83C\uDF19", "s302");
		emojiToCode.put("\u2728", "s303");
		emojiToCode.put("\u2B50", "s304");
		emojiToCode.put("\u26A1", "s305");
		emojiToCode.put("\u2601", "s306");
		emojiToCode.put("\u26C4", "s307");
		emojiToCode.put("\uD83C\uDF0A", "s308");
		emojiToCode.put("\u2757", "s309");
		emojiToCode.put("\u2753", "s310");
		emojiToCode.put("\uD83D\uDCA4", "s311");
		emojiToCode.put("\uD83D\uDCA6", "s312");
		emojiToCode.put("\uD83C\uDFB5", "s313");
		emojiToCode.put("\uD83D\uDD25", "s314");
		emojiToCode.put("\uD83C\uDF39", "s315");
		emojiToCode.put("\uD83C\uDF3A", "s316");
		emojiToCode.put("\uD83C\uDF3B", "s317");
		emojiToCode.put("\uD83C\uDF37", "s318");
		emojiToCode.put("\uD83C\uDF38", "s319");
		emojiToCode.put("\uD83D\uDC90", "s320");
		emojiToCode.put("\uD83C\uDF40", "s321");
		emojiToCode.put("\uD83C\uDF3E", "s322");
		emojiToCode.put("\uD83C\uDF43", "s323");
		emojiToCode.put("\uD83C\uDF42", "s324");
		emojiToCode.put("\uD83C\uDF41", "s325");
		emojiToCode.put("\uD83C\uDF8D", "s326");
		emojiToCode.put("\uD83C\uDF34", "s327");
		emojiToCode.put("\uD83C\uDF35", "s328");
		emojiToCode.put("\uD83C\uDF85", "s329");
		emojiToCode.put("\uD83D\uDC7B", "s330");
		emojiToCode.put("\uD83C\uDF83", "s331");
		emojiToCode.put("\uD83C\uDF84", "s332");
		emojiToCode.put("\uD83D\uDD14", "s333");
		emojiToCode.put("\uD83C\uDF89", "s334");
		emojiToCode.put("\uD83C\uDF88", "s335");
		emojiToCode.put("\uD83D\uDCBF", "s336");
		emojiToCode.put("\uD83D\uDCF7", "s337");
		emojiToCode.put("\uD83C\uDFA5", "s338");
		emojiToCode.put("\uD83D\uDCBB", "s339");
		emojiToCode.put("\uD83D\uDCFA", "s340");
		emojiToCode.put("\uD83D\uDD13", "s341");
		emojiToCode.put("\uD83D\uDD12", "s342");
		emojiToCode.put("\uD83D\uDD11", "s343");
		emojiToCode.put("\uD83D\uDCA1", "s344");
		emojiToCode.put("\uD83D\uDCEC", "s345");
		emojiToCode.put("\uD83D\uDEC0", "s346");
		emojiToCode.put("\uD83D\uDCB0", "s347");
		emojiToCode.put("\uD83D\uDD2B", "s348");
		emojiToCode.put("\uD83D\uDC8A", "s349");
		emojiToCode.put("\uD83D\uDCA3", "s350");
		emojiToCode.put("\u26BD", "s351");
		emojiToCode.put("\uD83C\uDFC8", "s352");
		emojiToCode.put("\uD83C\uDFC0", "s353");
		emojiToCode.put("\uD83C\uDFBE", "s354");
		emojiToCode.put("\uD83C\uDFBF", "s355");
		emojiToCode.put("\uD83C\uDFC4", "s356");
		emojiToCode.put("\uD83C\uDFCA", "s357");
		emojiToCode.put("\uD83C\uDFC6", "s358");
		emojiToCode.put("\uD83D\uDC7E", "s359");
		emojiToCode.put("\uD83C\uDFA4", "s360");
		emojiToCode.put("\uD83C\uDFB8", "s361");
		emojiToCode.put("\uD83D\uDC59", "s362");
		emojiToCode.put("\uD83D\uDC51", "s363");
		emojiToCode.put("\uD83C\uDF02", "s364");
		emojiToCode.put("\uD83D\uDC5C", "s365");
		emojiToCode.put("\uD83D\uDC84", "s366");
		emojiToCode.put("\uD83D\uDC85", "s367");
		emojiToCode.put("\uD83D\uDC8D", "s368");
		emojiToCode.put("\uD83C\uDF81", "s369");
		emojiToCode.put("\uD83D\uDC8E", "s370");
		emojiToCode.put("\u2615", "s371");
		emojiToCode.put("\uD83C\uDF82", "s372");
		emojiToCode.put("\uD83C\uDF70", "s373");
		emojiToCode.put("\uD83C\uDF7A", "s374");
		emojiToCode.put("\uD83C\uDF7B", "s375");
		emojiToCode.put("\uD83C\uDF78", "s376");
		emojiToCode.put("\uD83C\uDF75", "s377");
		emojiToCode.put("\uD83C\uDF76", "s378");
		emojiToCode.put("\uD83C\uDF54", "s379");
		emojiToCode.put("\uD83C\uDF5F", "s380");
		emojiToCode.put("\uD83C\uDF5D", "s381");
		emojiToCode.put("\uD83C\uDF5C", "s382");
		emojiToCode.put("\uD83C\uDF67", "s383");
		emojiToCode.put("\uD83C\uDF66", "s384");
		emojiToCode.put("\uD83C\uDF61", "s385");
		emojiToCode.put("\uD83C\uDF59", "s386");
		emojiToCode.put("\uD83C\uDF58", "s387");
		emojiToCode.put("\uD83C\uDF5E", "s388");
		emojiToCode.put("\uD83C\uDF5B", "s389");
		emojiToCode.put("\uD83C\uDF5A", "s390");
		emojiToCode.put("\uD83C\uDF72", "s391");
		emojiToCode.put("\uD83C\uDF71", "s392");
		emojiToCode.put("\uD83C\uDF63", "s393");
		emojiToCode.put("\uD83C\uDF4E", "s394");
		emojiToCode.put("\uD83C\uDF53", "s395");
		emojiToCode.put("\uD83C\uDF49", "s396");
		emojiToCode.put("\uD83C\uDF46", "s397");
		emojiToCode.put("\uD83C\uDF45", "s398");
		emojiToCode.put("\uD83C\uDF4A", "s399");
		emojiToCode.put("\uD83D\uDE80", "s400");
		emojiToCode.put("\uD83D\uDE84", "s401");
		emojiToCode.put("\uD83D\uDE89", "s402");
		emojiToCode.put("\uD83D\uDE83", "s403");
		emojiToCode.put("\uD83D\uDE97", "s404");
		emojiToCode.put("\uD83D\uDE95", "s405");
		emojiToCode.put("\uD83D\uDE93", "s406");
		emojiToCode.put("\uD83D\uDE92", "s407");
		emojiToCode.put("\uD83D\uDE91", "s408");
		emojiToCode.put("\uD83D\uDE99", "s409");
		emojiToCode.put("\uD83D\uDEB2", "s410");
		emojiToCode.put("\uD83C\uDFC1", "s411");
		emojiToCode.put("\uD83D\uDEB9", "s412");
		emojiToCode.put("\uD83D\uDEBA", "s413");
		emojiToCode.put("\u2B55", "s414");
		emojiToCode.put("\u274C", "s415");
	}
	
	/**
	 * Hand-written literal used by containsEmoji and replaceEmojis; it is not derived from the
	 * table, so adding or removing a table entry does not change what these two methods find
	 * unless this literal is edited to match.
	 */
	private final static Pattern emojiPattern = Pattern.compile("[(\\ud83d\\ude0a)|(\\ud83d\\ude0d)|(\\ud83d\\ude18)|(\\ud83d\\ude33)|(\\ud83d\\ude21)|(\\ud83d\\ude13)|(\\ud83d\\ude32)|(\\ud83d\\ude2d)|(\\ud83d\\ude01)|(\\ud83d\\ude31)|(\\ud83d\\ude16)|(\\ud83d\\ude09)|(\\ud83d\\ude0f)|(\\ud83d\\ude1c)|(\\ud83d\\ude30)|(\\ud83d\\ude22)|(\\ud83d\\ude1a)|(\\ud83d\\ude04)|(\\ud83d\\ude2a)|(\\ud83d\\ude23)|(\\ud83d\\ude14)|(\\ud83d\\ude20)|(\\ud83d\\ude0c)|(\\ud83d\\ude1d)|(\\ud83d\\ude02)|(\\ud83d\\ude25)|(\\ud83d\\ude03)|(\\ud83d\\ude28)|(\\ud83d\\ude12)|(\\ud83d\\ude37)|(\\ud83d\\ude1e)|(\\ud83d\\udc7f)|(\\ud83d\\udc7d)|(\\ud83d\\udc40)|(\\ud83d\\udc43)|(\\ud83d\\udc44)|(\\ud83d\\udc42)|(\\u2764))|(\\ud83d\\udc94)|(\\ud83d\\udc98)|(\\ud83d\\udc9d)|(\\ud83d\\udc9c)|(\\ud83d\\udc9b)|(\\ud83d\\udc9a)|(\\ud83d\\udc99)|(\\ud83d\\udca9)|(\\ud83d\\udc4d|(\\ud83d\\udc4e)|(\\ud83d\\udc4a)|(\\u270c)|(\\ud83d\\udc4c)|(\\ud83d\\udcaa)|(\\ud83d\\udc46)|(\\ud83d\\udc47)|(\\ud83d\\udc48)|(\\ud83d\\udc49)|(\\u270a)|(\\ud83d\\udc50)|(\\ud83d\\ude4f)|(\\ud83d\\ude4c)|(\\ud83d\\udc4f)|(\\ud83d\\udc67)|(\\ud83d\\udc66)|(\\ud83d\\udc69)|(\\ud83d\\udc68)|(\\ud83d\\udc76)|(\\ud83d\\udc75)|(\\ud83d\\udc74)|(\\ud83d\\udc73)|(\\ud83d\\udc72)|(\\ud83d\\udc71)|(\\ud83d\\udc78)|(\\ud83d\\udc77)|(\\ud83d\\udc82)|(\\ud83d\\udc6e)|(\\ud83d\\ude46)|(\\ud83d\\ude45)|(\\ud83d\\udc87)|(\\ud83d\\udc86)|(\\ud83d\\udc81)|(\\ud83d\\udc6f)|(\\ud83d\\udc6b)|(\\ud83c\\udf8e)|(\\ud83d\\udeb6)|(\\ud83c\\udfc3)|(\\ud83d\\udc83)|(\\ud83d\\udc91)|(\\ud83d\\udc8f)|(\\ud83d\\udc7c)|(\\ud83d\\udc80)|(\\ud83d\\udc31)|(\\ud83d\\udc36)|(\\ud83d\\udc2d)|(\\ud83d\\udc39)|(\\ud83d\\udc30)|(\\ud83d\\udc3a)|(\\ud83d\\udc38)|(\\ud83d\\udc2f)|(\\ud83d\\udc28)|(\\ud83d\\udc3b)|(\\ud83d\\udc37)|(\\ud83d\\udc2e)|(\\ud83d\\udc17)|(\\ud83d\\udc35)|(\\ud83d\\udc34)|(\\ud83d\\udc0d)|(\\ud83d\\udc26)|(\\ud83d\\udc14)|(\\ud83d\\udc27)|(\\ud83d\\udc1b)|(\\ud83d\\udc19)|(\\ud83d\\udc20)|(\\ud83d\\udc33)|(\\ud83d\\udc2c)|(\\u2600)|(\\u2614)|(\\ud83c\\udf19)|(\\u2728)|(\\u2b50)|(\\u26a1)|(\\u2601)|(\\u26c4)|(\\ud83c\\udf0a)|(\\u2757)|(\\u2753)|(\\ud83d\\udca4)|(\\ud83d\\udca6)|(\\ud83c\\udfb5)|(\\ud83d\\udd25)|(\\ud83c\\udf39)|(\\ud83c\\udf3a)|(\\ud83c\\udf3b)|(\\ud83c\\udf37)|(\\ud83c\\udf38)|(\\ud83d\\udc90)|(\\ud83c\\udf40)|(\\ud83c\\udf3e)|(\\ud83c\\udf43)|(\\ud83c\\udf42)|(\\ud83c\\udf41)|(\\ud83c\\udf8d)|(\\ud83c\\udf34)|(\\ud83c\\udf35)|(\\ud83c\\udf85)|(\\ud83d\\udc7b)|(\\ud83c\\udf83)|(\\ud83c\\udf84)|(\\ud83d\\udd14)|(\\ud83c\\udf89)|(\\ud83c\\udf88)|(\\ud83d\\udcbf)|(\\ud83d\\udcf7)|(\\ud83c\\udfa5)|(\\ud83d\\udcbb)|(\\ud83d\\udcfa)|(\\ud83d\\udd13)|(\\ud83d\\udd12)|(\\ud83d\\udd11)|(\\ud83d\\udca1)|(\\ud83d\\udcec)|(\\ud83d\\udec0)|(\\ud83d\\udcb0)|(\\ud83d\\udd2b)|(\\ud83d\\udc8a)|(\\ud83d\\udca3)|(\\u26bd)|(\\ud83c\\udfc8)|(\\ud83c\\udfc0)|(\\ud83c\\udfbe)|(\\ud83c\\udfbf)|(\\ud83c\\udfc4)|(\\ud83c\\udfca)|(\\ud83c\\udfc6)|(\\ud83d\\udc7e|(\\ud83c\\udfa4)|(\\ud83c\\udfb8)|(\\ud83d\\udc59)|(\\ud83d\\udc51)|(\\ud83c\\udf02)|(\\ud83d\\udc5c)|(\\ud83d\\udc84)|(\\ud83d\\udc85)|(\\ud83d\\udc8d)|(\\ud83c\\udf81)|(\\ud83d\\udc8e)|(\\u2615)|(\\ud83c\\udf82)|(\\ud83c\\udf70)|(\\ud83c\\udf7a)|(\\ud83c\\udf7b)|(\\ud83c\\udf78)|(\\ud83c\\udf75)|(\\ud83c\\udf76)|(\\ud83c\\udf54)|(\\ud83c\\udf5f)|(\\ud83c\\udf5d)|(\\ud83c\\udf5c)|(\\ud83c\\udf67)|(\\ud83c\\udf66)|(\\ud83c\\udf61)|(\\ud83c\\udf59)|(\\ud83c\\udf58)|(\\ud83c\\udf5e)|(\\ud83c\\udf5b)|(\\ud83c\\udf5a)|(\\ud83c\\udf72)|(\\ud83c\\udf71)|(\\ud83c\\udf63)|(\\ud83c\\udf4e)|(\\ud83c\\udf53)|(\\ud83c\\udf49)|(\\ud83c\\udf46)|(\\ud83c\\udf45)|(\\ud83c\\udf4a)|(\\ud83d\\ude80)|(\\ud83d\\ude84)|(\\ud83d\\ude89)|(\\ud83d\\ude83)|(\\ud83d\\ude97)|(\\ud83d\\ude95)|(\\ud83d\\ude93)|(\\ud83d\\ude92)|(\\ud83d\\ude91)|(\\ud83d\\ude99)|(\\ud83d\\udeb2)|(\\ud83c\\udfc1)|(\\ud83d\\udeb9)|(\\ud83d\\udeba)|(\\u2b55)|(\\u274c)]");
	
	/**
	 * Returns a newly compiled Pattern on every call, so callers that match often should keep the
	 * result rather than rebuild it each time.
	 */
	public static Pattern buildPattern(boolean withCodes)
	{
		StringBuilder patternString = new StringBuilder();
		
		if (withCodes)
		{
			// Puts an already-coded token such as "s223" first as capturing group 1, so at each
			// position the code alternative is tried before any emoji; the emoji alternatives then
			// sit inside a non-capturing group.
			patternString.append("(s[\\d]{3})|(?:");
		}
		else
		{
			patternString.append("(?:");
		}
		
		// Each key becomes its own capturing group, numbered from 2 when withCodes is true and
		// from 1 otherwise. Which number belongs to which emoji follows the HashMap order, so
		// callers should read the matched text rather than rely on group numbers. Keys are
		// appended unescaped, which requires that none contain regex metacharacters.
		for(String key : emojiToCode.keySet())
		{
			patternString.append("(");
			patternString.append(key);
			patternString.append(")|");
		}
		
		// Drops the trailing "|" left by the last loop pass. This assumes the table is not empty;
		// with no keys it would cut into the "(?:" instead.
		patternString.deleteCharAt(patternString.length()-1);
		patternString.append(")");
		return Pattern.compile(patternString.toString());
	}
	
	/**
	 * Pads the number to three digits after "s": 7 gives "s007", 42 gives "s042", 223 gives
	 * "s223". Values of 1000 or more come out longer, e.g. "s1000", and then no longer fit the
	 * three-digit code group that buildPattern builds.
	 */
	public static String formatCode(int code)
	{
		String fmtCode;
		if (code < 10)
		{
			fmtCode = "s00"+code;
		}
		else if (code < 100)
		{
			fmtCode = "s0"+code;
		}
		else
		{
			fmtCode = "s"+code;
		}
		
		return fmtCode;
	}
	
	public static int parseCode(String code)
	{
		// Stays -1 when the input is neither a code nor a known emoji, so callers must check for
		// -1 before using the result as a table number.
		int did = -1;
		// Input starting with 's' is taken as a code, and the rest must be decimal digits: "s042"
		// gives 42. "s" alone or a non-digit tail makes parseInt throw NumberFormatException, and
		// an empty string makes charAt throw before any check.
		if (code.charAt(0) == 's')
		{
			did = Integer.parseInt(code.substring(1));
		}
		else
		{
			String strDid = emojiToCode.get(code);
			if (strDid != null)
			{
				did = Integer.parseInt(strDid.substring(1));
			}
		}
		
		return did;
	}
	
	// True when any match found in the text is a table key
	public static Boolean containsEmoji(String text)
	{
		// Starts false and only ever becomes true; an empty text or one with no matches returns
		// false.
		boolean result = false;
		Matcher m = emojiPattern.matcher(text);
		// Walks every match even after a hit, so the cost grows with the whole text rather than
		// stopping at the first emoji.
		while(m.find())
		{
			int startPosition = m.start();
			// Takes the exact matched text so it can be checked against the table keys; a match
			// that is not a key leaves the result unchanged.
			String group = text.substring(m.start(), m.end());
			int endPosition = m.end();
			String key = emojiToCode.get(group);
			// The OR keeps an earlier true from being reset by a later match that is not in the
			// table.
			result = result || key != null;
		}
		return result;
	}
	
	public static String replaceEmojis(String text)
	{
		StringBuilder result = new StringBuilder();
		Matcher m = emojiPattern.matcher(text);
		// Marks where the unconsumed text begins, namely the end of the previous match; it starts
		// at 0 so the text before the first match is kept.
		int index = 0;
		while(m.find())
		{
			// Copies the gap between the previous match and this one before anything is written
			// for the current match, which keeps the output in source order.
			result.append(text.substring(index, m.start()));
			// Advanced right away so the next gap, and the tail after the loop, start just past
			// this match.
			index = m.end();
			String icon = emojiToCode.get(text.substring(m.start(), m.end()));
			// A null lookup means the matched text is not a key, so the else branch keeps the
			// original characters instead of dropping them.
			if (icon != null)
			{
				result.append(emojiToCode.get(text.substring(m.start(), m.end())));
			}
			else
			{
				result.append(text.substring(m.start(), m.end()));
			}
		}
		
		// Appends whatever follows the last match, or the whole text when nothing matched; for an
		// empty input this is skipped and "" is returned.
		if (index < text.length())
		{
			result.append(text.substring(index));
		}
		
		return result.toString();
	}
}
