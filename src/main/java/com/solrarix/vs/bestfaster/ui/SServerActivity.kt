package com.solrarix.vs.bestfaster.ui

class SServerActivity : BaseActivity()
