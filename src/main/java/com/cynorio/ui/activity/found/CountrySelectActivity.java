/*
 * Shows a fixed, letter-grouped list of countries and returns the one the user taps to the
 * activity that opened it. Two parallel arrays drive it: country supplies the visible rows to an
 * ArrayAdapter, and countrykey, read at the same list position, supplies each row's code, or null
 * for a letter heading. A tap on a real entry packs both values into an Intent, sets it as the
 * RESULT_OK result and finishes, while a tap on a heading is ignored. The back key and the top
 * bar's left button both finish without setting a result, and every resume tries to hide the soft
 * keyboard.
 */
package com.cynorio.ui.activity.found;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;

/**
 * 选择国籍
 */
public class CountrySelectActivity extends BaseActivity {
    /**
     * Bound in onCreate; only its left button is used, as a plain close action.
     */
    TopNavigationBar topNavigationBar;

    // 与 country 一一对应的区号，null 表示字母分组标题
    private String[] countrykey = { null,"61", "54", "1268", "1907", "1264",
            "297", "251", "247", "244", "216", "213", "20", "994", "372", "43",
            "376", "355", "353", "971", "968", "93", null, "675", "595",
            "591", "55", "51", "507", "501", "1787", "1441", "1246", "1242",
            "1809", "267", "257", "253", "229", "226", "375", "387", "48",
            "359", "354", "32", "97", "975", "973", "92", null, "24", "85",
            null, "684", "1767", "246", "291", "228", "45", "49", null, "593",
            "7", null, "689", "679", "594", "5", "298", "238", "3906698",
            "358", "33", "63", null, "1671", "592", "57", "53", "506", "59",
            "299", "242", "22", "995", null, "509", "504", "599", "7", "31",
            "82", null, "686", "1", "3422", "3428", "263", "245", "241", "233",
            "224", "996", "42", "855", null, "682", "619162", "1345", "269",
            "254", "237", "225", "385", "974", "963", null, "266", "262", "25",
            "218", "371", "37", "423", "40", "352", "961", "856", null, "692",
            "691", "167", "596", "52", "1664", "1", "269", "265", "261", "258",
            "230", "223", "222", "212", "373", "389", "377", "356", "976",
            "960", "95", "880", "60", null, "683", "674", "672", "505", "27",
            "264", "234", "227", "47", "381", "977", null, "680", "239", "351",
            null, "46", "41", "81", null, "677", "619164", "597", "503", "1884",
            "1869", "508", "1758", "259", "290", "268", "252", "249", "248",
            "239", "221", "386", "421", "378", "357", "966", "94", null, "690",
            "688", "676", "1649", "1868", "255", "993", "992", "90", "886",
            "66", null, "1681", "678", "598", "58", "502", "1340", "1808",
            "256", "380", "998", "673", null, "687", "685", "64", "1808", "36",
            "34", "30", "963", "65", null, "1876", "374", "44", "39", "967",
            "98", "972", "964", "962", "91", "84", "62", null, "86", "852",
            "853", "56", "1808", "260", "243", "235", "236", "350" };

    /**
     * Row labels in display order. Index i here must match index i in countrykey, so any entry
     * added, removed or moved in one array needs the same edit in the other. Otherwise a tap
     * returns a mismatched code, or reads past the end of countrykey if this array is longer.
     * Single letters such as "A" are group headings.
     */
    private String[] country = { "A", "澳大利亚", "阿根廷", "安提瓜和巴布达", "阿拉斯加", "安圭拉岛",
            "阿鲁巴岛", "埃塞俄比亚", "阿森松", "安哥拉", "突尼斯", "阿尔及利亚", "埃及", "阿塞拜疆", "爱沙尼亚",
            "奥地利", "安道尔", "阿尔巴尼亚", "爱尔兰", "阿联酋", "阿曼", "阿富汗", "B", "巴布亚新几内亚", "巴拉圭",
            "玻利维亚", "巴西", "秘鲁", "巴拿马", "伯利兹", "波多黎哥", "百慕大群岛", "巴巴多斯", "巴哈马",
            "波多黎各", "博茨瓦纳", "布隆迪", "吉布提", "贝宁", "布基拉法索", "白俄罗斯共和国", "波斯尼亚和塞哥维那",
            "波兰", "保加利亚", "冰岛", "比利时", "巴勒斯坦", "不丹", "巴林", "巴基斯坦", "C", "赤道几内亚", "朝鲜", "D",
            "东萨摩亚", "多米尼加联邦", "迪戈加西亚", "厄里特里亚",
            "多哥", "丹麦", "德国", "E", "厄瓜多尔", "俄罗斯联邦", "F", "法术波利尼西亚、塔希提", "斐济",
            "法属瓜亚纳", "福克兰群岛", "法罗群岛", "佛得角", "梵蒂冈", "芬兰", "法国", "菲律宾", "G",
            "关岛", "圭亚那", "哥伦比亚", "古巴", "哥斯达黎加", "瓜多普罗", "格陵兰岛", "刚果", "冈比亚",
            "格鲁吉亚共和国", "H", "海地", "洪多拉斯", "荷属安的列斯群岛", "哈斯克斯坦共和国", "荷兰",
            "韩国", "J", "基里巴斯", "加拿大", "加那利群岛(西)(圣克鲁斯)", "加那利群岛(西)(拉斯帕尔马斯)",
            "津巴布韦", "几内亚比绍", "加蓬", "加纳", "几内亚", "吉尔吉斯坦共和国", "捷克", "柬埔寨", "K",
            "科克群岛", "科科斯岛", "开曼群岛", "科摩罗", "肯尼亚", "喀麦隆", "科特迪瓦", "科罗地亚",
            "卡塔尔", "科威特", "L", "莱索托", "留尼旺岛", "卢旺达", "利比亚", "拉脱维亚", "立陶宛",
            "列支敦士登", "罗马尼亚", "卢森堡", "黎巴嫩", "老挝", "M", "马绍尔群岛", "密克罗尼西亚",
            "马里亚纳群岛", "马提尼克", "墨西哥", "蒙特塞拉特岛", "美国", "马约特岛", "马拉维", "马达加斯加",
            "莫桑比克", "毛里求斯", "马里", "毛里塔尼亚", "摩洛哥", "摩尔多瓦", "马其顿", "摩纳哥", "马耳他", "蒙古",
            "马尔代夫", "缅甸", "孟加拉国", "马来西亚", "N", "纽埃岛", "瑙鲁", "诺福克岛", "尼加拉瓜", "南非",
            "纳米比亚", "尼日利亚", "尼日尔", "挪威", "南斯拉夫", "尼泊尔", "P", "帕劳", "普林西比",
            "葡萄牙", "R", "瑞典", "瑞士", "日本", "S", "所罗门群岛", "圣诞岛", "苏里南", "萨尔瓦多",
            "圣文森特岛(英)", "圣克里斯托弗和尼维斯", "圣皮埃尔岛密克隆岛(法)", "圣卢西亚", "桑给巴尔", "圣赫勒拿",
            "斯威士兰", "索马里", "苏丹", "塞舌尔", "圣多美", "塞内加尔", "斯洛文尼亚", "斯洛伐克", "圣马力诺", "塞浦路斯",
            "沙特阿拉伯", "斯里兰卡", "T", "托克鲁", "图瓦卢", "汤加", "特克斯和凯科斯群岛", "特立尼达和多巴哥",
            "坦桑尼亚", "土库曼斯坦共和国", "塔吉克斯坦共和国", "土耳其", "台湾", "泰国", "W", "瓦里斯和富士那群岛",
            "瓦努阿图", "乌拉圭", "委内瑞拉", "危地马拉", "维尔京群岛", "威克岛", "乌干达", "乌克兰",
            "乌兹别克斯坦共和国", "文莱", "X", "新咯里多尼亚群岛", "西萨摩亚", "新西兰", "夏威夷", "匈牙利",
            "西班牙", "希腊", "叙利亚", "新加坡", "Y", "牙买加", "亚美尼亚共和国", "英国", "意大利", "也门",
            "伊朗", "以色列", "伊拉克", "约旦", "印度", "越南", "印度尼西亚", "Z", "中国", "中国香港特别行政区",
            "中国澳门特别行政区", "智利", "中途岛", "赞比亚", "扎伊尔", "乍得", "中非共和国", "直布罗陀" };
    /**
     * Bound in onCreate and null before it runs.
     */
    ListView listView = null;

    /**
     * Back closes the screen without calling setResult, so the caller receives no selection.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        listView = (ListView) findViewById(R.id.list);
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The adapter shows country unchanged, so a list position equals an array index, which the
        // click handler relies on when it reads countrykey.
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, country));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Heading rows have a null code, so tapping them does nothing. For example,
                // position 0 ("A") is ignored, while position 1 ("澳大利亚") returns country "澳大利亚"
                // and countrykey "61".
                if (countrykey[position] != null) {
                    intent = new Intent();
                    // The extra keys "country" and "countrykey" are what the caller reads back
                    // from the result Intent.
                    intent.putExtra("country", country[position]);
                    intent.putExtra("countrykey", countrykey[position]);
                    CountrySelectActivity.this
                            .setResult(RESULT_OK, intent);
                    // Finishing right after setResult hands the result to the activity that
                    // started this one for a result.
                    CountrySelectActivity.this.finish();
                }
            }

        });
        // Closes without a result, the same as the back key.
        topNavigationBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        CountrySelectActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        // Runs before the superclass resume, so a soft keyboard that is still showing is asked to
        // hide each time the list becomes visible.
        close_input();
        super.onResume();
    }

    /**
     * Holds the latest result Intent; it is rebuilt on every tap on a real entry.
     */
    Intent intent;

    /**
     * 关闭输入法
     */
    public void close_input() {
        // Hides the soft keyboard for whichever view currently holds focus, if any.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            try {
                // getCurrentFocus returns null when no view has focus. The exception that follows
                // lands in the catch below, and in that case the method hides nothing.
                if (inputMethodManager.isActive()
                        && getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                // Failures are only printed, so hiding the keyboard is best effort and never
                // interrupts onResume.
                e.printStackTrace();
            }
        }
    }
}
