package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.arcgis.discovery.CommonLogCode;

import org.junit.jupiter.api.Test;

class ServiceNameBuilderTest {

	@Test
	void emptyServiceNameIsRefusedAndEmptyFolderPasses() {
		// An empty service name is refused, with the empty-name message wrapped in the
		// invalid-name code.
		Exception e = assertThrows(Exception.class, () -> ServiceNameBuilder.validateServiceName(""));
		assertEquals(CommonLogCode.INVALID_SVC_NAME.params(CommonLogCode.EMPTY_NAME.message()).message(), e.getMessage());
		assertDoesNotThrow(() -> ServiceNameBuilder.validateServiceName("roads"));
		// An empty folder name, by contrast, passes.
		assertDoesNotThrow(() -> ServiceNameBuilder.validateFolderName(""));
		assertDoesNotThrow(() -> ServiceNameBuilder.validateFolderName("maps"));
	}
}
