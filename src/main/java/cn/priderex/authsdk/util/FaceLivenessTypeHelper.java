package cn.priderex.authsdk.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活检动作序列，作为 "data" 传给活检页面
 */
public class FaceLivenessTypeHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 眨眼、张嘴、左摇头、右摇头、抬头、点头 */
    private static final int[] ALL_LIVENESS = {0, 1, 2, 3, 4, 5};

    private int[] faceLiveness;

    public void setFaceLiveness(int[] faceLiveness) {
        this.faceLiveness = faceLiveness;
    }

    /**
     * count different actions in random order; count is clamped to 1..6.
     */
    public static int[] getRandomLiveness(int count) {
        int n = Math.max(1, Math.min(count, ALL_LIVENESS.length));
        List<Integer> all = new ArrayList<>();
        for (int a : ALL_LIVENESS) {
            all.add(a);
        }
        Collections.shuffle(all);
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = all.get(i);
        }
        return result;
    }
}
