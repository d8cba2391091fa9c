/*
 * Two empty marker types, a three-step creation state and a listener that carries one flag.
 */
package core

class Sequencer

class Scope

enum class CreationState { PENDING, CREATING, CREATED }

class RemovableListener(val keepRegistered: Boolean)
