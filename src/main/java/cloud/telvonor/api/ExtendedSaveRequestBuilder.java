package cloud.telvonor.api;

import cloud.telvonor.option.SaveCondition;
import cloud.telvonor.option.SaveMode;
import cloud.telvonor.option.SaveSource;
import cloud.telvonor.option.SaveType;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

/**
 * The with* methods return this narrower type, so a chain keeps access to withMode, which the base
 * builder lacks.
 */
public interface ExtendedSaveRequestBuilder extends SaveRequestBuilder {
    ExtendedSaveRequestBuilder withFile(File file) throws NullException;

    ExtendedSaveRequestBuilder withName(String fileName);

    ExtendedSaveRequestBuilder withCondition(SaveCondition saveCondition);

    ExtendedSaveRequestBuilder withSource(SaveSource saveSource);

    ExtendedSaveRequestBuilder withType(SaveType saveType);

    ExtendedSaveRequestBuilder withMode(SaveMode saveMode);
}
