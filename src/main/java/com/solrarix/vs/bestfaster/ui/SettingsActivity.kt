package com.solrarix.vs.bestfaster.ui

class SettingsActivity : BaseActivity()
