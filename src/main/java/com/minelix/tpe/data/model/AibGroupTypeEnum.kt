package com.minelix.tpe.data.model

/**
 * Type de groupe AIB.
 */
enum class AibGroupTypeEnum {
    /**
     * Only two group types exist; adding one breaks every exhaustive when over them.
     */
    A, B
}
