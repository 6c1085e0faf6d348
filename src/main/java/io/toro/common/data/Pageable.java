package io.toro.common.data;

/**
 * One page of a listing: page {@code page} (counted from 0) of {@code size} items.
 */
public record Pageable(int page, int size) {
}
