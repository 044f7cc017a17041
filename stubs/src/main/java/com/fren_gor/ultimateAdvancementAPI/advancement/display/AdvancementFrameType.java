// Stand-in for UltimateAdvancementAPI's AdvancementFrameType.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

/** Frame drawn around an advancement icon. */
public enum AdvancementFrameType { TASK, GOAL, CHALLENGE }
