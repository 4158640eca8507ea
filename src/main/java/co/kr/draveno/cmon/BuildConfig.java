package co.kr.draveno.cmon;

/**
 * 빌드 환경 설정
 * 
 */
public final class BuildConfig {
	/** 디버그 모드 여부 */
	public static final boolean DEBUG = true;
}
