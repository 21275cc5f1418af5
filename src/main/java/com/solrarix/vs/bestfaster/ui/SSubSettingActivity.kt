package com.solrarix.vs.bestfaster.ui

class SSubSettingActivity : BaseActivity()
