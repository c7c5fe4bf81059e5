/*
 * Maps bracketed face tokens such as "[/大笑]" to drawable resource ids in one shared static map. It
 * uses that map to draw tokens as images in linked text, turn them into HTML img tags, delete the
 * last face typed, and check whether a string is made only of faces. Every lookup reads
 * face2IdMap, so initFace2IdMap must run first; until then, tokens stay as plain text and the
 * drawable delegate returns null.
 */
package com.cynorio.util.face;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cynorio.R;
import com.cynorio.common.linkbuilder.Link;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换
 */
public class FaceUtil {

    /**
     * Shared, public and mutable. A LinkedHashMap keeps insertion order, which getFaceSymbols
     * hands back unchanged.
     */
    public static Map<String, Integer> face2IdMap = new LinkedHashMap<>();

    /**
     * Gets the matched token text and looks it up. It returns null when the map is empty, the
     * token is unknown or no drawable loads. With a positive height it keeps the aspect ratio: a
     * 64x48 drawable at height 24 gets width 64/48*24 = 32 and bounds (0,-3,32,21), lifted 3 px.
     */
    private static Link.DrawableDelegater sDrawableDelegater = (text, imageHeightPx) -> {
        if (face2IdMap.size() > 0) {
            Integer resId = face2IdMap.get(text);
            if (resId != null) {
                Drawable drawable = CihiApp.getInstance().getResources().getDrawable(resId);
                if (drawable != null) {
                    if (imageHeightPx <= 0) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    } else {
                        int width = (int) (drawable.getMinimumWidth() / (float) drawable.getMinimumHeight() * imageHeightPx);
                        drawable.setBounds(0, -3, width, imageHeightPx - 3);
                    }

                    return drawable;
                }
            }
        }

        return null;
    };

    public static Link getFaceSymbol2DrawableLink() {
        // Matches "[/" plus at least one character, then any non-bracket characters up to "]", so
        // "[/色]" matches and its full text becomes the map key.
        return new Link(Pattern.compile("\\[/.[^\\[\\]]*\\]")).setDrawableDelegater(sDrawableDelegater);
    }

    /**
     * @param htmlString 需要转换的带表情文字的html字符串
     * @return html中的表情符号转成html字符串
     */
    public static String replaceFaceSymbol2HtmlImgTag(String htmlString) {
        // Null or empty input gives "" rather than null.
        if (TextUtils.isEmpty(htmlString)) {
            return "";
        }

        String patternString = "\\[/.[^\\[\\]]*\\]";//正则表达式

        Pattern pattern = Pattern.compile(patternString);

        Matcher matcher = pattern.matcher(htmlString);

        // The matcher scans the original string, so reassigning htmlString below does not change
        // which matches are found.
        while (matcher.find()) {

            String content = matcher.group();

            String imgTag = null;

            if (!ArrayUtils.isEmpty(face2IdMap) && face2IdMap.get(content) != null) {
                // src holds the numeric resource id, not a path, so whatever renders this HTML
                // must resolve ids itself.
                imgTag = "<img src=\"" + face2IdMap.get(content) + "\"/>";
            }

            if (!TextUtils.isEmpty(imgTag)) {
                // String.replace swaps every copy of the token at once; later matches of the same
                // token then find nothing left to replace.
                htmlString = htmlString.replace(content, imgTag);
            }

        }

        return htmlString;

    }

    /**
     * 删除最后一个表情
     *
     * @param text 以表情结尾的字符串
     */
    public static String delLastFace(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // Only the text after the last "[" is tested. For example, "hi[/色]" yields "[/色]"; that
        // key exists, so "hi" is returned. An unknown bracket segment falls through to
        // single-character removal.
        if (text.endsWith("]") && text.lastIndexOf("[") >= 0) {

            String faceString = text.substring(text.lastIndexOf("["), text.length());

            if (face2IdMap.containsKey(faceString)) {
                return text.substring(0, text.lastIndexOf("["));
            }

        }

        char lastCharacter = text.charAt(text.length() - 1);

        // Surrogate units count as emoji here, so a character above 0xFFFF loses both of its
        // UTF-16 units.
        if (isEmojiCharacter(lastCharacter)) {
            return text.substring(0, text.length() - 2);
        } else {
            return text.substring(0, text.length() - 1);
        }
    }

    /**
     * 判断一个字符串是不是完全都是表情
     *
     * @param cntent 待检测的字符串
     * @return true 每个字符都是表情， false 有字符不是表情
     */
    public static boolean isAllFaceContent(String cntent) {

        if (TextUtils.isEmpty(cntent)) {
            return false;
        }

        // Peels the first token up to the first "]". For "[/色][/睡]", "[/色]" is known, so the check
        // recurses on "[/睡]" and returns true. For "[/色]a", it recurses on "a", which fails the
        // "[/" test.
        if (cntent.startsWith("[/") && cntent.indexOf("]") > 0) {

            String isFaceString = cntent.substring(0, cntent.indexOf("]") + 1);

            if (face2IdMap.get(isFaceString) != null) {

                // The lengths are equal only when the token is all that remains.
                if (isFaceString.length() >= cntent.length()) {

                    return true;

                } else {

                    return isAllFaceContent(cntent.substring(cntent.indexOf("]") + 1));

                }


            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Checks UTF-16 units one at a time and stops at the first one isEmojiCharacter flags.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (isEmojiCharacter(codePoint)) {
                //判断到了这里表明，确认有表情字符
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for units outside tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD, namely other
     * control codes, surrogates 0xD800–0xDFFF, 0xFFFE and 0xFFFF. A char never exceeds 0xFFFF, so
     * the last range never matches.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * 返回默认表情
     */
    public static String[] getFaceSymbols() {
        List<String> symbols = new ArrayList<>();

        // Keys come out in the order initFace2IdMap inserted them.
        for (Map.Entry<String, Integer> entry : face2IdMap.entrySet()) {
            symbols.add(entry.getKey());
        }

        return symbols.toArray(new String[symbols.size()]);
    }

    public static void initFace2IdMap() {

        // Clearing first means repeated calls reset the table rather than pile onto it, and
        // entries added elsewhere are dropped.
        face2IdMap.clear();

        // Keys must keep the "[/...]" form so that the pattern, the prefix test in
        // isAllFaceContent and the "[" search in delLastFace can all find them.
        face2IdMap.put("[/大笑]", R.drawable.emotion001);
        face2IdMap.put("[/笑哭]", R.drawable.emotion002);
        face2IdMap.put("[/耍酷]", R.drawable.emotion003);
        face2IdMap.put("[/色]", R.drawable.emotion004);
        face2IdMap.put("[/亲亲]", R.drawable.emotion005);
        face2IdMap.put("[/愉快]", R.drawable.emotion006);
        face2IdMap.put("[/惊恐]", R.drawable.emotion007);
        face2IdMap.put("[/呕吐]", R.drawable.emotion008);
        face2IdMap.put("[/坏笑]", R.drawable.emotion009);
        face2IdMap.put("[/闭嘴]", R.drawable.emotion010);
        face2IdMap.put("[/睡]", R.drawable.emotion011);
        face2IdMap.put("[/流口水]", R.drawable.emotion012);
        face2IdMap.put("[/尴尬]", R.drawable.emotion013);
        face2IdMap.put("[/倒脸]", R.drawable.emotion014);
        face2IdMap.put("[/财迷]", R.drawable.emotion015);
        face2IdMap.put("[/抓狂]", R.drawable.emotion016);
        face2IdMap.put("[/生气]", R.drawable.emotion017);
        face2IdMap.put("[/大哭]", R.drawable.emotion018);
        face2IdMap.put("[/恶魔]", R.drawable.emotion019);
        face2IdMap.put("[/鬼脸]", R.drawable.emotion020);
        face2IdMap.put("[/气愤]", R.drawable.emotion021);
        face2IdMap.put("[/医用口罩]", R.drawable.emotion022);
        face2IdMap.put("[/生病]", R.drawable.emotion023);
        face2IdMap.put("[/感冒]", R.drawable.emotion024);
        face2IdMap.put("[/发呆]", R.drawable.emotion025);
        face2IdMap.put("[/不高兴]", R.drawable.emotion026);
        face2IdMap.put("[/书呆子]", R.drawable.emotion027);
        face2IdMap.put("[/幽灵]", R.drawable.emotion028);
        face2IdMap.put("[/粑粑]", R.drawable.emotion029);
        face2IdMap.put("[/王子]", R.drawable.emotion030);
        face2IdMap.put("[/王妃]", R.drawable.emotion031);
        face2IdMap.put("[/男拒绝]", R.drawable.emotion032);
        face2IdMap.put("[/女拒绝]", R.drawable.emotion033);
        face2IdMap.put("[/男捂脸]", R.drawable.emotion034);
        face2IdMap.put("[/女捂脸]", R.drawable.emotion035);
        face2IdMap.put("[/亲吻]", R.drawable.emotion036);
        face2IdMap.put("[/相爱]", R.drawable.emotion037);
        face2IdMap.put("[/肌肉]", R.drawable.emotion038);
        face2IdMap.put("[/胜利]", R.drawable.emotion039);
        face2IdMap.put("[/交叉手指]", R.drawable.emotion040);
        face2IdMap.put("[/Ok]", R.drawable.emotion041);
        face2IdMap.put("[/鼓掌]", R.drawable.emotion042);
        face2IdMap.put("[/拜托]", R.drawable.emotion043);
        face2IdMap.put("[/嘴唇]", R.drawable.emotion044);
        face2IdMap.put("[/箭穿心]", R.drawable.emotion045);
        face2IdMap.put("[/成长的心]", R.drawable.emotion046);
        face2IdMap.put("[/旋转的心]", R.drawable.emotion047);
        face2IdMap.put("[/炸弹]", R.drawable.emotion048);
        face2IdMap.put("[/玫瑰]", R.drawable.emotion049);
        face2IdMap.put("[/开花]", R.drawable.emotion050);
        face2IdMap.put("[/冰淇淋]", R.drawable.emotion051);
        face2IdMap.put("[/蛋糕]", R.drawable.emotion052);
        face2IdMap.put("[/啤酒]", R.drawable.emotion053);
        face2IdMap.put("[/钱袋]", R.drawable.emotion054);
        face2IdMap.put("[/钞票]", R.drawable.emotion055);
        face2IdMap.put("[/会飞的钱]", R.drawable.emotion056);
        face2IdMap.put("[/信用卡]", R.drawable.emotion057);
        face2IdMap.put("[/打针]", R.drawable.emotion058);
        face2IdMap.put("[/药片]", R.drawable.emotion059);
        face2IdMap.put("[/猪头]", R.drawable.emotion060);
    }

}
