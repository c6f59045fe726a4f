/*
 * Static helpers for display formatting: a six-hex-digit color string derived from two numeric
 * IDs, mobile number validation against an 11-digit prefix pattern, 3-4-4 spacing of such numbers,
 * k/w abbreviation of counts, a lookup from 1 to 150 onto the uhear_N drawables, and a left
 * padding computed from screen density and title length. Each method stands alone and needs no
 * setup or call order. The only shared state is the drawable map, which is built on the first
 * picHashMap call and returned as the same instance afterwards.
 */
package com.lanlavel.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;

import com.lanlavel.deskmate.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 静态工具函数
 */
public class AppContent {

	/**
	 * 根据用户ID和sid计算出一个六位十六进制颜色值
	 * */
	public static String getUserAvatar(String uid, String sid) {
		// Both IDs must parse as decimal ints, or parseInt throws NumberFormatException. The
		// product uses int arithmetic, so large IDs wrap around, and a negative result prints as
		// eight hex digits in two's complement. Example: uid 1 and sid 0 give 100*10=1000, which
		// is hex "3e8".
		String colorString = Integer.toHexString((Integer.parseInt(uid) + 99)
				* (Integer.parseInt(sid) + 10));
		String preStr = "";
		// Left-pads with zeros up to six characters; for "3e8" three zeros are added, giving
		// "0003e8".
		for (int i = 0; i < 6 - colorString.length(); i++) {
			preStr = preStr + "0";
		}
		preStr = preStr + colorString;
		// Keeps the leading six digits, so a longer hex string such as "1234567" becomes "123456"
		// and the low digits are dropped.
		return preStr.substring(0, 6);
	}

	/**
	 * 只提取有效的11位数字作为手机号码
	 * */
	public static boolean isMobile(String mobile) {
		// Null or empty input, and anything of 15 or more characters, returns false without
		// running the regex.
		if (StringUtils.isNotEmpty(mobile) && mobile.length() < 15) {
			// Matches exactly 11 digits whose first three are 13x, 145-149, 15x, 17x or 18x;
			// "13812345678" passes and "12812345678" does not.
			Pattern p = Pattern
					.compile("^((13[0-9])|(14[5-9])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobile);
			if (m.matches())
				return true;
		}
		return false;
	}
	/**
	 * 用于显示中间加空格
	 * 
	 * */
	public static String showMobile(String mobile){
		// Only strings of exactly 11 characters are split, and their characters are not checked to
		// be digits. "13812345678" becomes "138 1234 5678"; null, empty or other lengths are
		// returned unchanged.
		if(!StringUtils.isEmpty(mobile)&&mobile.length()==11){
			StringBuilder sbBuilder=new StringBuilder();
			sbBuilder.append(mobile.substring(0, 3)).append(" ")
			.append(mobile.substring(3, 7)).append(" ")
			.append(mobile.substring(7, 11));
			mobile=sbBuilder.toString();
		}
		return mobile;
	}

    /**
     * 数字缩写显示，如1.2k、3.4w
     * */
    public static String numberOmit(long number){
    String nubStr=number+"";
       // Negative counts are shown as "0".
       if(number<0){
    	   nubStr="0";
    	   return nubStr;
       }
    	// Below 1000 the plain decimal string is returned. Higher ranges build the result from the
    	// leading digits of the string, so values are truncated rather than rounded: 1999 gives
    	// "1.9k".
    	if(number>=1000){
    		if((number>=1000)&&(number<10000)){
        		// For 1000-9999, 1234 gives "1.2k".
        		nubStr=nubStr.substring(0, 1)+"."+nubStr.substring(1, 2)+"k";
        	}else if((number>=10000)&&(number<100000)){
        		// For 10000-99999, the first digit, a point and the second digit are used, so
        		// 56789 gives "5.6w".
        		nubStr=nubStr.substring(0, 1)+"."+nubStr.substring(1, 2)+"w";
        	}else if((number>=100000)&&(number<1000000)){
        		// For 100000-999999 one decimal is kept: 123456 gives "12.3w".
        		nubStr=nubStr.substring(0, 1)+nubStr.substring(1, 2)+"."+nubStr.substring(2, 3)+"w";
        	}else{
        		// From one million up, integer division drops the decimal: 2345678 gives "234w".
        		nubStr=(number/10000)+"w";
        	}
    	}
    	return nubStr;
    }
    /**
     * Cache for picHashMap; it stays null until the first call fills it.
     */
    private static HashMap<Integer, Integer> _picHashMap;
    @SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Integer> picHashMap() {
    	// The map is built once. Later calls return the same mutable instance, so any change a
    	// caller makes to it is seen by every later caller.
    	if(_picHashMap==null){
    		// Keys 1 to 150 map to the drawables uhear_1 to uhear_150; get on any other key
    		// returns null.
    		HashMap<Integer, Integer> picMaps = new HashMap<Integer, Integer>();
        	picMaps.put(1, R.drawable.uhear_1);
        	picMaps.put(2, R.drawable.uhear_2);
        	picMaps.put(3, R.drawable.uhear_3);
        	picMaps.put(4, R.drawable.uhear_4);
        	picMaps.put(5, R.drawable.uhear_5);
        	picMaps.put(6, R.drawable.uhear_6);
        	picMaps.put(7, R.drawable.uhear_7);
        	picMaps.put(8, R.drawable.uhear_8);
        	picMaps.put(9, R.drawable.uhear_9);
        	picMaps.put(10, R.drawable.uhear_10);
        	picMaps.put(11, R.drawable.uhear_11);
        	picMaps.put(12, R.drawable.uhear_12);
        	picMaps.put(13, R.drawable.uhear_13);
        	picMaps.put(14, R.drawable.uhear_14);
        	picMaps.put(15, R.drawable.uhear_15);
        	picMaps.put(16, R.drawable.uhear_16);
        	picMaps.put(17, R.drawable.uhear_17);
        	picMaps.put(18, R.drawable.uhear_18);
        	picMaps.put(19, R.drawable.uhear_19);
        	picMaps.put(20, R.drawable.uhear_20);
        	picMaps.put(21, R.drawable.uhear_21);
        	picMaps.put(22, R.drawable.uhear_22);
        	picMaps.put(23, R.drawable.uhear_23);
        	picMaps.put(24, R.drawable.uhear_24);
        	picMaps.put(25, R.drawable.uhear_25);
        	picMaps.put(26, R.drawable.uhear_26);
        	picMaps.put(27, R.drawable.uhear_27);
        	picMaps.put(28, R.drawable.uhear_28);
        	picMaps.put(29, R.drawable.uhear_29);
        	picMaps.put(30, R.drawable.uhear_30);
        	picMaps.put(31, R.drawable.uhear_31);
        	picMaps.put(32, R.drawable.uhear_32);
        	picMaps.put(33, R.drawable.uhear_33);
        	picMaps.put(34, R.drawable.uhear_34);
        	picMaps.put(35, R.drawable.uhear_35);
        	picMaps.put(36, R.drawable.uhear_36);
        	picMaps.put(37, R.drawable.uhear_37);
        	picMaps.put(38, R.drawable.uhear_38);
        	picMaps.put(39, R.drawable.uhear_39);
        	picMaps.put(40, R.drawable.uhear_40);
        	picMaps.put(41, R.drawable.uhear_41);
        	picMaps.put(42, R.drawable.uhear_42);
        	picMaps.put(43, R.drawable.uhear_43);
        	picMaps.put(44, R.drawable.uhear_44);
        	picMaps.put(45, R.drawable.uhear_45);
        	picMaps.put(46, R.drawable.uhear_46);
        	picMaps.put(47, R.drawable.uhear_47);
        	picMaps.put(48, R.drawable.uhear_48);
        	picMaps.put(49, R.drawable.uhear_49);
        	picMaps.put(50, R.drawable.uhear_50);
        	picMaps.put(51, R.drawable.uhear_51);
        	picMaps.put(52, R.drawable.uhear_52);
        	picMaps.put(53, R.drawable.uhear_53);
        	picMaps.put(54, R.drawable.uhear_54);
        	picMaps.put(55, R.drawable.uhear_55);
        	picMaps.put(56, R.drawable.uhear_56);
        	picMaps.put(57, R.drawable.uhear_57);
        	picMaps.put(58, R.drawable.uhear_58);
        	picMaps.put(59, R.drawable.uhear_59);
        	picMaps.put(60, R.drawable.uhear_60);
        	picMaps.put(61, R.drawable.uhear_61);
        	picMaps.put(62, R.drawable.uhear_62);
        	picMaps.put(63, R.drawable.uhear_63);
        	picMaps.put(64, R.drawable.uhear_64);
        	picMaps.put(65, R.drawable.uhear_65);
        	picMaps.put(66, R.drawable.uhear_66);
        	picMaps.put(67, R.drawable.uhear_67);
        	picMaps.put(68, R.drawable.uhear_68);
        	picMaps.put(69, R.drawable.uhear_69);
        	picMaps.put(70, R.drawable.uhear_70);
        	picMaps.put(71, R.drawable.uhear_71);
        	picMaps.put(72, R.drawable.uhear_72);
        	picMaps.put(73, R.drawable.uhear_73);
        	picMaps.put(74, R.drawable.uhear_74);
        	picMaps.put(75, R.drawable.uhear_75);
        	picMaps.put(76, R.drawable.uhear_76);
        	picMaps.put(77, R.drawable.uhear_77);
        	picMaps.put(78, R.drawable.uhear_78);
        	picMaps.put(79, R.drawable.uhear_79);
        	picMaps.put(80, R.drawable.uhear_80);
        	picMaps.put(81, R.drawable.uhear_81);
        	picMaps.put(82, R.drawable.uhear_82);
        	picMaps.put(83, R.drawable.uhear_83);
        	picMaps.put(84, R.drawable.uhear_84);
        	picMaps.put(85, R.drawable.uhear_85);
        	picMaps.put(86, R.drawable.uhear_86);
        	picMaps.put(87, R.drawable.uhear_87);
        	picMaps.put(88, R.drawable.uhear_88);
        	picMaps.put(89, R.drawable.uhear_89);
        	picMaps.put(90, R.drawable.uhear_90);
        	picMaps.put(91, R.drawable.uhear_91);
        	picMaps.put(92, R.drawable.uhear_92);
        	picMaps.put(93, R.drawable.uhear_93);
        	picMaps.put(94, R.drawable.uhear_94);
        	picMaps.put(95, R.drawable.uhear_95);
        	picMaps.put(96, R.drawable.uhear_96);
        	picMaps.put(97, R.drawable.uhear_97);
        	picMaps.put(98, R.drawable.uhear_98);
        	picMaps.put(99, R.drawable.uhear_99);
        	picMaps.put(100, R.drawable.uhear_100);
        	picMaps.put(101, R.drawable.uhear_101);
        	picMaps.put(102, R.drawable.uhear_102);
        	picMaps.put(103, R.drawable.uhear_103);
        	picMaps.put(104, R.drawable.uhear_104);
        	picMaps.put(105, R.drawable.uhear_105);
        	picMaps.put(106, R.drawable.uhear_106);
        	picMaps.put(107, R.drawable.uhear_107);
        	picMaps.put(108, R.drawable.uhear_108);
        	picMaps.put(109, R.drawable.uhear_109);
        	picMaps.put(110, R.drawable.uhear_110);
        	picMaps.put(111, R.drawable.uhear_111);
        	picMaps.put(112, R.drawable.uhear_112);
        	picMaps.put(113, R.drawable.uhear_113);
        	picMaps.put(114, R.drawable.uhear_114);
        	picMaps.put(115, R.drawable.uhear_115);
        	picMaps.put(116, R.drawable.uhear_116);
        	picMaps.put(117, R.drawable.uhear_117);
        	picMaps.put(118, R.drawable.uhear_118);
        	picMaps.put(119, R.drawable.uhear_119);
        	picMaps.put(120, R.drawable.uhear_120);
        	picMaps.put(121, R.drawable.uhear_121);
        	picMaps.put(122, R.drawable.uhear_122);
        	picMaps.put(123, R.drawable.uhear_123);
        	picMaps.put(124, R.drawable.uhear_124);
        	picMaps.put(125, R.drawable.uhear_125);
        	picMaps.put(126, R.drawable.uhear_126);
        	picMaps.put(127, R.drawable.uhear_127);
        	picMaps.put(128, R.drawable.uhear_128);
        	picMaps.put(129, R.drawable.uhear_129);
        	picMaps.put(130, R.drawable.uhear_130);
        	picMaps.put(131, R.drawable.uhear_131);
        	picMaps.put(132, R.drawable.uhear_132);
        	picMaps.put(133, R.drawable.uhear_133);
        	picMaps.put(134, R.drawable.uhear_134);
        	picMaps.put(135, R.drawable.uhear_135);
        	picMaps.put(136, R.drawable.uhear_136);
        	picMaps.put(137, R.drawable.uhear_137);
        	picMaps.put(138, R.drawable.uhear_138);
        	picMaps.put(139, R.drawable.uhear_139);
        	picMaps.put(140, R.drawable.uhear_140);
        	picMaps.put(141, R.drawable.uhear_141);
        	picMaps.put(142, R.drawable.uhear_142);
        	picMaps.put(143, R.drawable.uhear_143);
        	picMaps.put(144, R.drawable.uhear_144);
        	picMaps.put(145, R.drawable.uhear_145);
        	picMaps.put(146, R.drawable.uhear_146);
        	picMaps.put(147, R.drawable.uhear_147);
        	picMaps.put(148, R.drawable.uhear_148);
        	picMaps.put(149, R.drawable.uhear_149);
        	picMaps.put(150, R.drawable.uhear_150);
        	// The cache is assigned only after all 150 entries are in place.
        	_picHashMap=picMaps;
        	return _picHashMap;
    	}
    	return _picHashMap;
    	
	}
	
	/**
	 * 获取左边距
	 * */
	public static int getPaddleft(Activity activity,String title){
		// Reads the current display's density so that dp can be converted to pixels.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each title character costs 20 raw pixels, not scaled by density; a null title throws
		// NullPointerException.
		int tilelen=title.length()*20;
		// This is 130 dp in pixels minus the title width, rounded by adding 0.5 before the int
		// cast. Example: density 2.0 and a 3-character title give 260 + 0.5 - 60 = 200.5, which is
		// cast to 200. Long titles can make the result negative.
		return (int) ( 130* dm.density + 0.5f-tilelen);
	}
}
