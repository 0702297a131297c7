/*
 * Resolves services by reflection from a set of module objects. At construction it records every
 * public no-argument method of each module under its return type name. resolve picks a record
 * whose type matches the requested class and invokes that method on its module. The method runs
 * again on each resolve, so whether results are shared depends on the module.
 */
package ru.melrivio

import java.lang.reflect.Modifier
import kotlin.reflect.KClass

class ModuleDependencyResolver(vararg module: BazarMarker) {

    private val modules: Set<BazarMarker> = setOf(*module)

    // Keys have the form "<return type>:<method name>:<module class>"
    private val moduleKeys: HashSet<String> = collectSignatures()

    /**
     * Matches only the declared return type, so asking for a subtype or supertype fails with a
     * plain Exception. When several methods return the same type, HashSet iteration order decides
     * which wins.
     */
    fun <T> resolve(clazz: KClass<*>): T {
        val name = clazz.java.name
        val key = moduleKeys.find { it.startsWith("$name:") }
            ?: throw Exception("Dependency failed. No such dependency ${clazz.simpleName}")
        // Java class and method names contain no ':', so the key always splits into exactly three
        // parts.
        val (_, dep, className) = key.split(':')
        val module = modules.find { it.javaClass.name == className }
            ?: throw Exception("Dependency failed. No such module/dependency ${clazz.simpleName}")
        @Suppress("UNCHECKED_CAST")
        return module.javaClass.getMethod(dep).invoke(module) as T
    }

    inline fun <reified T : Any> get(): T = resolve(T::class)

    operator fun <T : Any> get(clazz: KClass<T>): T = resolve(clazz)

    /**
     * Rewrites primitive type names to their boxed class names, so "int" becomes
     * "java.lang.Integer"; other names pass through unchanged.
     */
    fun toWrapperName(name: String): String = when (name) {
        "double" -> Double::class.javaObjectType.name
        "float" -> Float::class.javaObjectType.name
        "long" -> Long::class.javaObjectType.name
        "int" -> Integer::class.java.name
        "short" -> Short::class.javaObjectType.name
        "char" -> Character::class.java.name
        "byte" -> Byte::class.javaObjectType.name
        "boolean" -> Boolean::class.javaObjectType.name
        "void" -> Void::class.java.name
        else -> name
    }

    /**
     * declaredMethods covers only methods declared on the module's own class, not inherited ones,
     * but does include generated property getters.
     */
    fun collectSignatures(): HashSet<String> =
        modules.map { module -> module.javaClass.declaredMethods.filter { Modifier.isPublic(it.modifiers) && it.parameterCount == 0 }.map { method -> "${toWrapperName(method.returnType.name)}:${method.name}:${module.javaClass.name}" } }
            .flatten()
            .toHashSet()
}
