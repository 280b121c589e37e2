package com.tencent.android.tpush;

// Stand-in for the XG push SDK's XGPushRegisterResult (a type only; the stand-in never produces one).

public class XGPushRegisterResult {
}
