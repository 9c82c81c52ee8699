/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): a module argument
 * that JS passes as an object, with its fields marked by Field.
 */
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
annotation class Field
