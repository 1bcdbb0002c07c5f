/*
 * Memberless final type used as both counter arguments of native GetTraffic.
 */
package kr.co.brarania.mnat.dto;

public final class TrafficCounter {
}
