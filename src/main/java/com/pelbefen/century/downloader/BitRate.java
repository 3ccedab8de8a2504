/*
 * Defines four video quality levels numbered 0 to 3, where ziDong is the automatic level, and
 * builds lookup tables of the real levels when the class loads. The static block drops ziDong and,
 * for each count n from 1 to 3, stores the first n levels and their names under key n. Callers
 * that know how many quality streams a video offers can then get the matching lowest-first list,
 * the names or the highest level. The block also fixes the lowest and highest real levels and a
 * descending list, which getDescBitRateList copies, with ziDong at the end if asked.
 */
package com.pelbefen.century.downloader;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 清晰度枚举
 * <p>
 * 扩充清晰度,请从枚举列表中添加
 */
public enum BitRate {

    /**
     * ziDong shares index 0 of the video URL list with liuChang.
     */
    ziDong(0) {
        @Override
        public String getName() {
            return ziDongName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },
    liuChang(1) {
        @Override
        public String getName() {
            return liuChangName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },

    gaoQing(2) {
        @Override
        public String getName() {
            return gaoQingName;
        }

        // For the real levels, the index is the level's number minus one: gaoQing (2) maps to
        // index 1.
        @Override
        public int getIndexByVideoUrlList() {
            return 1;
        }
    },
    chaoQing(3) {
        @Override
        public String getName() {
            return chaoQingName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 2;
        }
    };


    /**
     * The static block below reads these names once, so reassigning one later changes getName()
     * but not the arrays returned by getBitRateNameArray.
     */
    public static String ziDongName = "自动";
    public static String liuChangName = "流畅";
    public static String gaoQingName = "高清";
    public static String chaoQingName = "超清";

    /**
     * 存储清晰度名称集合
     */
    private final static SparseArray<String[]> nameArray = new SparseArray<>();
    private final static SparseArray<List<BitRate>> bitRateArray = new SparseArray<>();


    static {
        /**
         * 预生成清晰度名称集合
         */
        BitRate[] bitRates = BitRate.values();
        //去除自动
        bitRates = Arrays.copyOfRange(bitRates, 1, bitRates.length);
        List<BitRate> minBitRateList = Arrays.asList(bitRates);
        int size = minBitRateList.size();
        // Example: i = 2 stores the names [流畅, 高清] and the list [liuChang, gaoQing] under key 2.
        // Only keys 1 to 3 are filled.
        for (int i = 1; i <= size; i++) {
            String[] names = new String[i];
            List<BitRate> curBitRateList = new ArrayList<>(i);
            for (int j = 0; j < i; j++) {
                BitRate b = minBitRateList.get(j);
                names[j] = b.getName();
                curBitRateList.add(b);
            }
            nameArray.append(i, names);
            bitRateArray.append(i, curBitRateList);
        }


        //最小清晰度
        minBitRate = minBitRateList.get(0);
        //最大清晰度
        maxBitRate = minBitRateList.get(size - 1);

        //降序列表
        Collections.reverse(minBitRateList);
        // min and max are read before the reverse. Afterwards the list is [chaoQing, gaoQing,
        // liuChang] and is fixed-size, so add or remove on it throws.
        descBitRateList = minBitRateList;
    }


    /**
     * 清晰度编号,从0开始
     */
    private final int num;

    BitRate(int num) {
        this.num = num;
    }

    /**
     * 清晰度名称
     *
     * @return
     */
    public abstract String getName();

    /**
     * 获取编号
     *
     * @return
     */
    public int getNum() {
        return num;
    }


    /**
     * 最小清晰度
     */
    private final static BitRate minBitRate;

    /**
     * 最小清晰度
     */
    public static BitRate getMinBitRate() {
        return minBitRate;
    }

    /**
     * 最小清晰度自动
     */
    public static BitRate getMinBitRateFromAll() {
        return BitRate.ziDong;
    }

    /**
     * 最大清晰度
     */
    private final static BitRate maxBitRate;

    /**
     * 最大清晰度
     */
    public static BitRate getMaxBitRate() {
        return maxBitRate;
    }

    /**
     * 获取指定清晰度数量集合中的最高清晰度
     *
     * @return 最高清晰度
     */
    public static BitRate getMaxBitRate(int bitRateCount) {
        // Only counts 1 to 3 have an entry, so any other count gives null here and a
        // NullPointerException on the next line. A count of 2 returns gaoQing, the last of
        // [liuChang, gaoQing].
        List<BitRate> bitRateList = bitRateArray.get(bitRateCount);
        return bitRateList.get(bitRateList.size() - 1);
    }

    /**
     * 根据清晰度总数量获取对应的清晰度名称集合
     *
     * @param bitRateCount 清晰度总数
     * @return 清晰度名称集合
     */
    public static String[] getBitRateNameArray(int bitRateCount) {
        // Returns the stored array itself, so changes made by a caller show up in later calls.
        // Counts outside 1 to 3 give null.
        return nameArray.get(bitRateCount);
    }

    /**
     * 根据清晰度总数量获取对应的清晰度集合
     *
     * @param bitRateCount 清晰度总数
     * @return 清晰度集合
     */
    public static List<BitRate> getBitRateList(int bitRateCount) {
        // This is also the stored list itself, and it is null for counts outside 1 to 3.
        return bitRateArray.get(bitRateCount);
    }

    /**
     * 根据编号获取清晰度
     *
     * @param num
     * @return
     */
    public static BitRate getBitRate(int num) {
        return getBitRate(num, null);
    }

    /**
     * 根据编号获取清晰度
     *
     * @param num
     * @return
     */
    public static BitRate getBitRate(int num, BitRate defaultValue) {
        // Searches all four levels, ziDong included, so num 0 gives ziDong and any number outside
        // 0 to 3 gives defaultValue.
        for (BitRate bitRate : BitRate.values()) {
            if (bitRate.getNum() == num) {
                return bitRate;
            }
        }
        return defaultValue;
    }

    public static String getBitRateName(int num) {
        BitRate bitRate = getBitRate(num);
        // An unknown number yields an empty name instead of null.
        return bitRate == null ? "" : bitRate.getName();
    }


    /**
     * 降序列表
     */
    private final static List<BitRate> descBitRateList;

    /**
     * 获取降序清晰度集合
     *
     * @return
     */
    public static List<BitRate> getDescBitRateList() {
        return getDescBitRateList(true);
    }

    /**
     * 获取降序清晰度集合
     *
     * @param hasAuto 是否包含自动
     * @return
     */
    public static List<BitRate> getDescBitRateList(boolean hasAuto) {
        if (hasAuto) {
            // Returns a new copy of the shared list with ziDong appended last, as the other
            // branch also returns a new copy.
            List<BitRate> list = new ArrayList<>(descBitRateList);
            list.add(ziDong);
            return list;
        } else {
            // The result is [chaoQing, gaoQing, liuChang], because ziDong was left out of the
            // descending list when it was built.
            List<BitRate> list = new ArrayList<>();
            for (BitRate item : descBitRateList) {
                if (item == ziDong) {
                    continue;
                }
                list.add(item);
            }
            return list;
        }
    }

    /**
     * 对应于 视频地址列表的下标
     */
    public abstract int getIndexByVideoUrlList();


}
