package com.solrarix.vs.bestfaster.ui

class SScannerActivity : BaseActivity()
