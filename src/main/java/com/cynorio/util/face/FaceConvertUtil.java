/*
 * Converts "[C...]" placeholders into emoji characters, using maps copied from EmojiHelper by
 * initEmojiHelper. It also renders face symbols as images, either through a LinkBuilder link on a
 * TextView or through HTML img tags with resource-id sources. Until initEmojiHelper has filled the
 * maps, placeholders pass through unchanged. Each text path first turns &amp;, &lt; and &gt; back
 * into characters.
 */
package com.cynorio.util.face;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorio.common.linkbuilder.Link;
import com.cynorio.common.linkbuilder.LinkBuilder;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConvertUtil {
    private static Map<String, String> str2EmojiMap = new HashMap<String, String>();
    private static Map<String, String> emoji2StrMap = new HashMap<String, String>();

    /**
     * FaceUtil.initFace2IdMap runs on every call. The emoji maps are loaded only while either one
     * is empty.
     */
    public static void initEmojiHelper() {
        FaceUtil.initFace2IdMap();
        if (ArrayUtils.isEmpty(str2EmojiMap) || ArrayUtils.isEmpty(emoji2StrMap)) {
            EmojiHelper mEmojiHelper = null;
            try {
                mEmojiHelper = EmojiHelper.getInstance();
                emoji2StrMap.putAll(mEmojiHelper.getEmoji2Str());
                str2EmojiMap.putAll(mEmojiHelper.getStr2EmojiMap());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing is fine because the maps were already copied. Any later query or update
                // reopens the database.
                if (mEmojiHelper != null)
                    mEmojiHelper.close();
            }
        }

    }

    /**
     * strings[0] is the text; an optional strings[1] of "1" selects ALIGN_BASELINE unless
     * the text consists only of faces.
     */
    public static void setTextKeepEmoji(TextView view, String... strings) {
        if (strings == null || strings.length == 0) {
            return;
        } else if (strings[0] == null) {
            return;
        }
        String str = strings[0];
        Pattern htmlPapatternAmp = Pattern.compile("&amp;");
        Pattern htmlPapatternLt = Pattern.compile("&lt;");
        Pattern htmlPapatternGt = Pattern.compile("&gt;");
        // &amp; is decoded first, so "&amp;lt;" ends up as "<".
        str = htmlPapatternAmp.matcher(str).replaceAll("&");
        str = htmlPapatternLt.matcher(str).replaceAll("<");
        str = htmlPapatternGt.matcher(str).replaceAll(">");
        // replaceStr2Emoji decodes entities a second time, so "&amp;amp;" becomes "&amp;" above
        // and then "&" here.
        view.setText(replaceStr2Emoji(str));
        Link drawableLink = FaceUtil.getFaceSymbol2DrawableLink();

        // An EditText passes -1 instead of the line height used for other views.
        if (view instanceof EditText) {
            drawableLink.setDrawableHeight(-1);
        } else {
            drawableLink.setDrawableHeight(view.getLineHeight());
        }

        // Baseline alignment needs exactly two arguments, the second equal to "1", and text that
        // is not only faces. Every other case aligns to the bottom.
        if (strings.length == 2 && TextUtils.equals("1", strings[1]) && !FaceUtil.isAllFaceContent(str)) {
            drawableLink.setVerticalAlignment(ImageSpan.ALIGN_BASELINE);
        } else {
            drawableLink.setVerticalAlignment(ImageSpan.ALIGN_BOTTOM);
        }

        // The face link is applied to the text that was just set on the view.
        LinkBuilder.on(view).addLink(drawableLink).build();
    }

    /**
     * Same conversion as setTextKeepEmoji, applied to the hint, with no alignment option. Links
     * are made non-clickable afterwards.
     */
    public static void setHintTextKeepEmoji(TextView view, String str) {

        if (TextUtils.isEmpty(str)) {
            return;
        }
        Pattern htmlPapatternAmp = Pattern.compile("&amp;");
        Pattern htmlPapatternLt = Pattern.compile("&lt;");
        Pattern htmlPapatternGt = Pattern.compile("&gt;");
        str = htmlPapatternAmp.matcher(str).replaceAll("&");
        str = htmlPapatternLt.matcher(str).replaceAll("<");
        str = htmlPapatternGt.matcher(str).replaceAll(">");
        view.setHint(replaceStr2Emoji(str));
        Link drawableLink = FaceUtil.getFaceSymbol2DrawableLink();

        if (view instanceof EditText) {
            drawableLink.setDrawableHeight(-1);
        } else {
            drawableLink.setDrawableHeight(view.getLineHeight());
        }

        LinkBuilder.on(view).addLink(drawableLink).build();

        view.setLinksClickable(false);
    }

    public static String replaceStr2Emoji(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String from = str;
        Pattern htmlPapatternAmp = Pattern.compile("&amp;");
        Pattern htmlPapatternLt = Pattern.compile("&lt;");
        Pattern htmlPapatternGt = Pattern.compile("&gt;");
        str = htmlPapatternAmp.matcher(str).replaceAll("&");
        str = htmlPapatternLt.matcher(str).replaceAll("<");
        str = htmlPapatternGt.matcher(str).replaceAll(">");

        // Emoji placeholders look like "[C...]"
        Pattern pattern = Pattern.compile("\\[C.[^\\[\\]]*\\]");
        // Placeholders are found in the undecoded input but replaced in the decoded copy.
        // String.replace swaps every occurrence, so a symbol found twice is replaced on its first
        // match. Example: "hi [Cab] [Cab]" with "[Cab]" mapped to an emoji returns both replaced.
        // Unmapped symbols stay as written.
        Matcher matcher = pattern.matcher(from);
        while (matcher.find()) {
            String symbol = matcher.group();
            String emoji = null;
            if (!ArrayUtils.isEmpty(str2EmojiMap)) {
                emoji = str2EmojiMap.get(symbol);
            }
            if (!TextUtils.isEmpty(emoji)) {
                str = str.replace(symbol, emoji);
            }
        }
        return str;
    }

    public static Spanned getSpannedFromStr(String from) {

        if (TextUtils.isEmpty(from)) {
            return SpannableString.valueOf("");
        }

        // Emoji are substituted first, and then face symbols become img tags.
        String temp = replaceStr2Emoji(from);
        String tagged = FaceUtil.replaceFaceSymbol2HtmlImgTag(temp);
        // The comparison is against the raw input, so any change (entity decoding, emoji or a face
        // tag) takes the HTML path below.
        if (TextUtils.equals(from, tagged)) {
            return SpannableString.valueOf(tagged);
        }
        // The decoded text is escaped again so that only the face tags are parsed as markup.
        temp = FaceUtil.replaceFaceSymbol2HtmlImgTag(TextUtils.htmlEncode(temp));
        // Newlines become <br /> because HTML parsing would otherwise fold them into spaces. Each
        // img source is resolved by imageGetter.
        return Html.fromHtml(temp.replace("\n", "<br />"), imageGetter, null);
    }

    @Deprecated
    public static String replaceEmoji2Str(String str) {
        return str;
    }

    /**
     * Only angle brackets are escaped; "&" is left as is, and null gives "".
     */
    public static String replaceXmlSpecialChar(String str) {
        if (str == null) return "";
        return str.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Sources are expected to be numeric drawable resource ids. A non-numeric source or an unknown
     * id yields null.
     */
    static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id;
            try {
                id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            Drawable d;
            try {
                d = CihiApp.getInstance().getResources().getDrawable(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return null;
            }
            if (d != null) {
                // Bounds are set to the intrinsic size so the span reserves the drawable's natural
                // width and height.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }

            return d;
        }
    };
}
