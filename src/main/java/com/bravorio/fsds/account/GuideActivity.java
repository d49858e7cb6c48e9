package com.bravorio.fsds.account;

/**
 * The guide shown once after the first start ("新手必读"): the numbered guide of
 * {@link UserGuideActivity}, under the component name the first-start flow opens.
 */
public class GuideActivity extends UserGuideActivity {
}
