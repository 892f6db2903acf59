package com.syritec.macbook.styleengine.Activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Target of the crop button, which TopBarFragment keeps hidden; StartActivity reads no result
 * from it.
 */
class CropActivity : AppCompatActivity()
