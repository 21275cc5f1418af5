package com.solrarix.vs.bestfaster.ui

class SLogcatActivity : BaseActivity()
