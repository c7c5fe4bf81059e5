/*
 * Keeps one process-wide copy of the Sibo sale options and the game option, parsed from JSON
 * strings. initSiBoValue reads both strings from preferences and passes any non-empty one to its
 * setter; setSiboSalesets parses a list and numbers its types, and setGame parses a single
 * SiboSaleset.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import android.text.TextUtils;

import com.cynorio.util.ArrayUtils;
import com.cynorio.util.GsonUtils;
import com.cynorio.util.SPUtil;

import java.util.List;

public class SiboValueUtil {


    private List<SiboSaleset> siboSalesets = null;
    private SiboSaleset game = null;
    private static SiboValueUtil siboValueUtil;

    /**
     * Creates the instance lazily, checking for null both outside and inside the class lock.
     */
    public static SiboValueUtil getInstance() {
        if (siboValueUtil == null) {
            synchronized (SiboValueUtil.class) {
                if (siboValueUtil == null) {
                    siboValueUtil = new SiboValueUtil();
                }
            }
        }
        return siboValueUtil;
    }

    public void initSiBoValue() {
        String live_public_saleset = SPUtil.getInstance().getStringPreferences("live_public_saleset", "");
        String live_play_game = SPUtil.getInstance().getStringPreferences("live_play_game", "");
        if (!TextUtils.isEmpty(live_public_saleset)) {
            setSiboSalesets(live_public_saleset);
        }
        if (!TextUtils.isEmpty(live_play_game)) {
            setGame(live_play_game);
        }
    }



    public void setSiboSalesets(String live_public_saleset) {
        // Empty input leaves the previous list in place.
        if (TextUtils.isEmpty(live_public_saleset)) return;
        // The list is stored before the size check, so a list of any other size is kept with the
        // types it had in the JSON.
        siboSalesets = GsonUtils.jsonToArrayList(live_public_saleset, SiboSaleset.class);
        if (ArrayUtils.isEmpty(siboSalesets) || siboSalesets.size()!=3)return;
        // For three entries, types become 1, 2 and 3 in list order and replace any from the JSON.
        for (int i = 0; i < siboSalesets.size(); i++) {
            siboSalesets.get(i).setType((i+1)+"");
        }

    }

    public List<SiboSaleset> getSiboSalesets() {
        return siboSalesets;
    }


    public SiboSaleset getGame() {
        return game;
    }


    public void setGame(String live_play_game) {
        // Empty input keeps the previous game option; otherwise the JSON is parsed as one
        // SiboSaleset.
        if (TextUtils.isEmpty(live_play_game)) return;
        this.game = GsonUtils.getInstanceByJson(SiboSaleset.class, live_play_game);
    }

}
