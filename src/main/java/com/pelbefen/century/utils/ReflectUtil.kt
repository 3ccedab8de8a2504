package com.pelbefen.century.utils

object ReflectUtil {

    /**
     * Value of the named field of target, looked up in its class and then its superclasses,
     * private fields included.
     */
    @JvmStatic
    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    fun getField(name: String, target: Any): Any? {
        var cls: Class<*>? = target.javaClass
        while (cls != null) {
            try {
                val field = cls.getDeclaredField(name)
                field.isAccessible = true
                return field.get(target)
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
