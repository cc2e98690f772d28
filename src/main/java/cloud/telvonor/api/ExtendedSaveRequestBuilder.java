package cloud.telvonor.api;

import shared.base.core.common.kit.listener.ProgressListener;
import shared.base.core.common.kit.listener.FirstProgressListener;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

/**
 * The with* methods return this narrower type, so a chain keeps access to withSizeListener, which the base
 * builder lacks.
 */
public interface ExtendedSaveRequestBuilder extends SaveRequestBuilder {
    ExtendedSaveRequestBuilder withFile(File file) throws NullException;

    ExtendedSaveRequestBuilder withUrl(String url);

    ExtendedSaveRequestBuilder withProgressListener(ProgressListener listener);

    ExtendedSaveRequestBuilder withCompletionListener(CompletionListener listener);

    ExtendedSaveRequestBuilder withCountListener(CountListener listener);

    ExtendedSaveRequestBuilder withSizeListener(FirstProgressListener listener);
}
