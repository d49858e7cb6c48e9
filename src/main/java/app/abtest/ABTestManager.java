/*
 * Answers feature-switch questions for A/B experiments from one global ABConfig and caches the
 * answers in featureCache. Keyed switches (isFeatureEnabled4) count as on when their key exists in
 * the config map. Named switches (isSwitchOn) look at the group value instead, and many other
 * switches return fixed values. featureCache is shared by the lookups, setFeatureOverride and
 * exposeAbConfig, so an entry put there wins over the config. setAbConfig leaves the cache and
 * abKeyList untouched, so call clearFeatureCache after replacing the config to have the answers
 * worked out again.
 */
package app.abtest;

import android.text.TextUtils;

import com.bravorio.fsds.util.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A/B测试核心管理类
 *
 * 职责：
 * 1. 管理A/B测试实验配置
 * 2. 提供特征开关查询接口
 * 3. 处理实验分组逻辑
 */
public class ABTestManager {

    /**
     * 合法的A/B测试特征键前缀列表
     */
    public static final List<String> featureKeys = Arrays.asList(
            "JE", "JK", "JL", "JO", "JP", "JQ", "JR", "JS", "JT", "JU",
            "JW", "JZ", "KA", "KC", "KF", "KG", "KH", "KJ", "KI", "KR", "KV", "KW",
            "LA", "LB", "LD", "LE"
    );

    public static final List<String> forcedKeys = Arrays.asList("LE");
    /**
     * 全局 A/B 测试配置
     */
    public static ABConfig abConfig = null;
    /**
     * A/B 测试特征键列表（缓存）
     */
    public static List<String> abKeyList = null;
    /**
     * 特征开关缓存
     */
    public static final Map<String, Boolean> featureCache = new ConcurrentHashMap<>();

    // ==================== 特征开关查询方法 ====================
    /**
     * 选项A开关（默认开启）
     */
    public static boolean isOptionAEnabled() {
        // Fixed answer: neither abConfig nor featureCache is consulted, here or in the other
        // constant switches below.
        return true;
    }
    /**
     * 选项B开关
     */
    public static boolean isOptionBEnabled() {
        return false;
    }
    /**
     * 选项C开关
     */
    public static boolean isOptionCEnabled() {
        return false;
    }
    /**
     * 选项D开关 (experiment group D)
     */
    public static boolean isGroupD() {
        return false;
    }
    /**
     * 选项E开关 (experiment group E)
     */
    public static boolean isGroupE() {
        return false;
    }
    /**
     * 选项F开关（默认开启）
     */
    public static boolean isOptionFEnabled() {
        return true;
    }
    /**
     * 抑制开关
     */
    public static boolean isSuppressed() {
        return false;
    }
    /**
     * 兼容开关
     */
    public static boolean isCompatModeEnabled() {
        return false;
    }

    public static boolean isJk1Enabled() {
        return isFeatureEnabled4("JK-1");
    }

    public static boolean isJr1Enabled() {
        return isFeatureEnabled4("JR-1");
    }

    public static boolean isJr2Enabled() {
        return isFeatureEnabled4("JR-2");
    }

    public static boolean isJp1Enabled() {
        return isFeatureEnabled4("JP-1");
    }

    public static boolean isJq1Enabled() {
        return isFeatureEnabled4("JQ-1");
    }

    public static boolean isJw5Enabled() {
        return isFeatureEnabled4("JW-5");
    }

    public static boolean isJw6Enabled() {
        return isFeatureEnabled4("JW-6");
    }

    public static boolean isKa6Enabled() {
        return isFeatureEnabled4("KA-6");
    }

    public static boolean isKf1Enabled() {
        return isFeatureEnabled4("KF-1");
    }
    /**
     * kV开关
     */
    public static boolean isKvEnabled() {
        // The KV levels nest: with only "KV-3" in the config, this check and both level checks are
        // true; with only "KV-1", just this one is.
        return isFeatureEnabled4("KV-1") || isFeatureEnabled4("KV-2") || isFeatureEnabled4("KV-3");
    }
    public static boolean isKvLevel2Enabled() {
        return isFeatureEnabled4("KV-2") || isFeatureEnabled4("KV-3");
    }
    public static boolean isKvLevel3Enabled() {
        return isFeatureEnabled4("KV-3");
    }
    /**
     * L流开关
     */
    public static boolean isLegacyFlowEnabled() {
        return false;
    }
    /**
     * 默认流开关
     */
    public static boolean isDefaultFlowEnabled() {
        return true;
    }
    /**
     * 兜底流开关
     */
    public static boolean isFallbackFlowEnabled() {
        return false;
    }

    public static boolean isKg1Enabled() {
        return isFeatureEnabled4("KG-1");
    }
    public static boolean isKg2Enabled() {
        return isFeatureEnabled4("KG-2");
    }

    public static boolean isKh1OrKh2Enabled() {
        return isFeatureEnabled4("KH-1")
                || isFeatureEnabled4("KH-2");
    }

    public static boolean isKj1OrKj2Enabled() {
        return isFeatureEnabled4("KJ-1")
                || isFeatureEnabled4("KJ-2");
    }

    public static boolean isKj1Enabled() {
        return isFeatureEnabled4("KJ-1");
    }

    public static boolean isLeEnabled() {
        return isFeatureEnabled4("LE-1") || isFeatureEnabled4("LE-2") || isFeatureEnabled4("LE-3");
    }

    public static boolean isLeOrConfigEnabled() {
        // True for LE-2 or LE-3, or, when a config is set, for any of flags 16, 18, 20 or 31; a
        // null config reduces it to the LE check.
        return isLeLevel2Enabled() || (abConfig != null
                && (abConfig.hasConfigFlag(16) || abConfig.hasConfigFlag(18)
                || abConfig.hasConfigFlag(20) || abConfig.hasConfigFlag(31)));
    }

    public static boolean isLeLevel2Enabled() {
        return isFeatureEnabled4("LE-2") || isFeatureEnabled4("LE-3");
    }

    /**
     * 高级配置开关：标志位16/18/10任一生效
     */
    public static boolean isAdvancedConfigActive() {
        return abConfig != null && (
                abConfig.hasConfigFlag(16)
                        || abConfig.hasConfigFlag(18)
                        || abConfig.hasConfigFlag(10));
    }

    /**
     * 无配置，或标志位18/32/31/22/25均未生效时返回 true
     */
    public static boolean isExcludedByConfig() {
        // A missing config counts as excluded, so this returns true before any config is set.
        return abConfig == null || (
                !abConfig.hasConfigFlag(18)
                        && !abConfig.hasConfigFlag(32)
                        && !abConfig.hasConfigFlag(31)
                        && !abConfig.hasConfigFlag(22)
                        && !abConfig.hasConfigFlag(25));
    }

    // Switches named by their key in the remote AB config: on when the config gives the key a group
    // other than 0/false/empty, or when set with setFeatureOverride under the name given.

    /** Free-time flow test ("free_time_test"). */
    public static boolean isEnabled() {
        return isSwitchOn("free_time_test");
    }

    /** Reward ad on opening the main page ("main_reward_ad"). */
    public static boolean isMainRewardAdEnabled() {
        return isSwitchOn("main_reward_ad");
    }

    /** Shows the auto-renew management entry on the pay page ("show_cycle_manager"). */
    public static boolean isShowCycleManager() {
        return isSwitchOn("show_cycle_manager");
    }

    /** Shows prices per day ("show_day_price"). */
    public static boolean isShowDayPrice() {
        return isSwitchOn("show_day_price");
    }

    /** Shows prices per month ("show_month_price"). */
    public static boolean isShowMonthPrice() {
        return isSwitchOn("show_month_price");
    }

    /** Coupon test ("ticket_test"). */
    public static boolean isTicketTest() {
        return isSwitchOn("ticket_test");
    }

    /**
     * Reads an override or exposure from featureCache first. Otherwise it returns true only for a
     * non-empty group that is neither "0" nor "false" in any case: "1" or "B" gives true, while
     * "FALSE" or a missing key gives false. Unlike isFeatureEnabled4, the computed value is not
     * cached, so it follows later config changes.
     */
    private static boolean isSwitchOn(String name) {
        Boolean value = featureCache.get(name);
        if (value != null) {
            return value;
        }
        // Either a null config or a null map leaves group null, which reads as off.
        Map<String, String> configs = abConfig == null ? null : abConfig.getAllConfigs();
        String group = configs == null ? null : configs.get(name);
        return !TextUtils.isEmpty(group) && !"0".equals(group) && !"false".equalsIgnoreCase(group);
    }

    // ==================== 缓存管理 ====================

    /**
     * 清空特征开关缓存
     */
    public static void clearFeatureCache() {
        LogUtil.log("BIABTestManager", "clearFeatureCache: ");
        // Resetting abKeyList too lets getAbKeyList rebuild the key list from the current config
        // on its next call.
        abKeyList = null;
        featureCache.clear();
    }

    // ==================== 配置管理 ====================
    /**
     * 设置 A/B 测试配置。
     */
    public static void setAbConfig(ABConfig config) {
        // Cached answers from the previous config stay in featureCache until clearFeatureCache
        // runs.
        abConfig = config;
    }
    /**
     * 特征开关曝光，将配置返回的特征键标记为开启
     * @param abKey 实验方案key
     */
    public static void exposeAbConfig(String abKey) {
        if (abConfig != null) {
            // getExposeKey maps the experiment key to the feature name that gets forced on; an
            // empty or null result puts nothing in the cache.
            String feature = abConfig.getExposeKey(abKey);
            LogUtil.log("BIABTestManager", "exposeABConfig: " + feature);
            if (!TextUtils.isEmpty(feature)) {
                // Both isFeatureEnabled4 and isSwitchOn check featureCache first, so this true
                // wins over the config until the cache is cleared.
                featureCache.put(feature, true);
            }
        }
    }
    /**
     * 获取 A/B 测试开关列表。
     */
    public static List<String>getAbKeyList() {
        if (abKeyList != null) {
            return abKeyList;
        }

        // The list is built once from the config's keys and then reused; an empty or missing map
        // leaves abKeyList null, so a later call tries again.
        if (abConfig != null && abConfig.getAllConfigs() != null) {
            if (!abConfig.getAllConfigs().isEmpty()) {
                abKeyList = new ArrayList<>(abConfig.getAllConfigs().keySet());
                LogUtil.log("BIABTestManager", "getABKeyList: " + abKeyList);
            }
        }

        // When nothing was cached, a new empty list is returned each time and never stored.
        return abKeyList != null ? abKeyList : new ArrayList<>();
    }
    /**
     * 检查特征是否启用（结果会被缓存）
     *
     * @param featureKey 特征开关key
     * @return true/false
     */
    public static boolean isFeatureEnabled4(String featureKey) {
        // 检查缓存
        Boolean cached = featureCache.get(featureKey);
        // A cached value may come from an earlier lookup, setFeatureOverride or exposeAbConfig; it
        // is returned without any prefix check.
        if (cached != null) {
            return cached;
        }

        boolean hasABConfig = false;

        // Only the presence of the key counts, not its value: "KV-2" mapped to "0" still reads as
        // enabled. Without a config or map, the result is false and is not cached, so a later
        // setAbConfig takes effect.
        if (abConfig != null && abConfig.getAllConfigs() != null) {
            hasABConfig = abConfig.getAllConfigs().containsKey(featureKey);
            // 缓存
            featureCache.put(featureKey, hasABConfig);
            // 校验特征键前缀
            String rootKey = featureKey.split("-")[0];
            // The exposure key is fetched only for the log line below; it does not affect the
            // result.
            String configFeature = abConfig.getExposeKey(rootKey);
            // The prefix is the text before the first '-': "KV-2" gives "KV", which is listed,
            // while "XX-1" throws here. The answer was stored in featureCache before this check,
            // so a repeated call with the same key returns it from the cache.
            if (!featureKeys.contains(rootKey)) {
                throw new RuntimeException("Invalid feature key: " + featureKey);
            }
            LogUtil.log("BIABTestManager", "isFeatureEnabled: abConfig = " + configFeature);
        }

        LogUtil.log("BIABTestManager", "isFeatureEnabled(" + featureKey + "): " + hasABConfig);
        return hasABConfig;
    }

    /**
     * 设置测试开关，优先级最高
     */
    public static void setFeatureOverride(String featureKey, boolean enabled) {
        // The key is stored as given, so it must match the exact string a switch looks up, such as
        // "KV-3" or "ticket_test"; ConcurrentHashMap rejects a null key with a
        // NullPointerException.
        featureCache.put(featureKey, enabled);
    }

    /**
     * A/B 测试配置接口
     */
    public interface ABConfig {
        boolean hasConfigFlag(int flag);
        String getExposeKey(String key);
        /**
         * Maps experiment keys to group values: isFeatureEnabled4 and getAbKeyList use its keys,
         * isSwitchOn uses its values, and a null return is read as no config.
         */
        Map<String, String> getAllConfigs();
    }
}
