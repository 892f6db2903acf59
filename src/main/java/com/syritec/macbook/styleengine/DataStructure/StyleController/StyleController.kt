package com.syritec.macbook.styleengine.DataStructure.StyleController

import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.SFRange
import com.syritec.macbook.styleengine.Extensions.random
import com.syritec.macbook.styleengine.StyleEngine.KeyValueSetObject
import com.syritec.macbook.styleengine.StyleEngine.PredefineBucket
import kotlin.reflect.KClass

// StyleController là nơi chứa nhiều object đã khởi tạo bình thường
// Và trả về object đó khi request
open class StyleController() : KeyValueSetObject() {
    @JvmField var Object : Any? = null
    var oldObjectSequence : List<Any?>? = null
    @JvmField var objectSequence : MutableList<Any?> = mutableListOf<Any?>()
    var randomMode = false
    var initSequenceRandomIndex : SFRange = SFRange(0.0,0.0)
    var resetOnNewSection = false
    protected var firstAccess = false
    protected var currentIndex = 0
    protected var nextIndex = 0
    // Name ở đây là dành cho một số object của sfstyle
    override var name : String? = null

    fun getObject() : Any? = Object
    fun setObject(value : Any?) { Object = value }
    fun getObjectSequence() : MutableList<Any?> = objectSequence

    /**
     * Resets every field to its start state, except that name becomes "" rather than null.
     */
    protected fun initData() {
        Object = null
        oldObjectSequence = null
        objectSequence.clear()
        randomMode = false
        initSequenceRandomIndex = SFRange(0.0,0.0)
        resetOnNewSection = false

        firstAccess = false
        currentIndex = 0
        nextIndex = 0
        name = ""
    }

    fun resetData(){
        initData()
    }

    /**
     * resetOnNewSection only decides whether the rotation restarts. Child objects are reset in
     * every case.
     */
    fun resetDataForNewSection(){

        // Cần xem coi có cần reset lại current value ko
        if(resetOnNewSection == true){
            firstAccess = false
            currentIndex = 0
            nextIndex = 0
        }

        // Cho chắc cốp, gọi resetDataForNewSection của các con object qua reflection
        Object?.let { obj ->
            obj.javaClass.methods.filter { it.name == "resetDataForNewSection" }.forEach { it.invoke(obj) }

        }
        // Each non-null entry gets resetDataForNewSection called through reflection, so nested
        // controllers reset too.
        objectSequence.forEach {

            it?.let { item ->
                item.javaClass.methods.filter { m -> m.name == "resetDataForNewSection" }.forEach { m -> m.invoke(item) }
            }
        }

    }

    /**
     * Order of choice: the single Object, then a one-item sequence, then a random pick, then
     * rotation.
     */
    fun requestObject() : Any? {
        // Object set riêng, ai lấy trong sequence thì kệ
        Object?.let { return it}

        // Không có sequence thì bái bai
        if (objectSequence.size <= 0) return null
        if (objectSequence.size == 1) return objectSequence[0]

        // Có random dòng, thì lấy random
        // từ số thứ tự 0 tới kích thước của mảng
        if (randomMode) {
            // A random pick leaves currentIndex and nextIndex unchanged.
            val index = (0..objectSequence.size-1).random()
            return objectSequence[index]
        }
        // Lấy lần đầu, chuyển chỉ số về vị trí khởi tạo ngẫu nhiên
        if (firstAccess == false) {
            firstAccess = true
            // If this gives null, rotation starts from the current nextIndex, which is 0 after a
            // reset.
            initSequenceRandomIndex.randomIntIncludeEnd()?.let {
        nextIndex = it

            }

        }
        // The modulo wraps a start past the end. With size 3 and start 4, the order is 1, 2, 0, 1…
        currentIndex = nextIndex % objectSequence.size
        nextIndex = currentIndex + 1
        return objectSequence[currentIndex]
    }

    override fun setValueForKey(value: Any, key: String) {
        when (key) {
            "InitSequenceRandomIndex" -> {
                if(value is NSString){
                    val str : String= value.content
                    // If parseString returns null, this throws instead of keeping the old range.
                    initSequenceRandomIndex = SFRange.parseString(str)!!
                } else {
                    super.setValueForKey(value, key)
                }

            }
        else -> super.setValueForKey(value, key)
        }
    }

    // Chuyển các phần tử thô (NSDictionary, NSString, String) trong sequence thành object của lớp cls
    fun refineDataWithClass(cls: KClass<*>)
    {

        // Converting a dictionary held in Object is not supported and throws.
        if(this.Object is NSDictionary){
            throw NotImplementedError()
        } else {
            var mObjSequence = mutableListOf<Any?>()
            objectSequence.forEach { obj-> if(obj is NSDictionary || obj is NSString || obj is String)  {
                mObjSequence.add(PredefineBucket.forceDataObject(obj,cls))
            }}
            // Replaces the list instead of changing it, so existing references keep the old
            // entries.
            objectSequence = mObjSequence
        }


    }

}
