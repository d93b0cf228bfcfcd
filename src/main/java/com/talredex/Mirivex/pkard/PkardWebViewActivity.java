package com.talredex.Mirivex.pkard;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;

public class PkardWebViewActivity extends BaseFrameActivity {
}
