/*
 * Builds the search screen as nested layout nodes on each call of invoke. A full-size root holds
 * an optional backdrop, then a column with the title, the query header, the search bar and an
 * optional saved-searches panel, then a focus-aware scope box with the category row and a content
 * area. The content area shows one of five states chosen from readText.value. On top of that, a
 * full category list appears while categoryState holds a value, and a clear-history confirmation
 * appears while totalState is true. Every callback is built once, kept, and rebuilt only when the
 * inputs it depends on report a change.
 */
package app.search

import androidx.compose.foundation.layout.FillElement
import app.dialogs.DialogAction
import app.catalog.ReportStepAction
import app.screens.CloseCategoryAction
import app.screens.FocusPropertiesBlock
import app.screens.FocusStateUpdater
import app.ui4.ConfirmDialog
import app.ui4.PendingResultGate
import app.ui4.contentPaddingHorizontal
import app.ui4.contentPaddingTop
import app.ui4.screenBackground
import app.ui4.showText
import app.ui4.titleTextColor
import app.widgets.GateAction
import app.widgets.StateToggleAction
import com.dorvivik.core.network.cache.DetalleDeBusqueda
import com.dorvivik.core.network.cache.IndexedListCallback
import com.dorvivik.core.network.cache.KeyedListCallback
import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.core.network.cache.TripleStateCallback
import com.dorvivik.core.network.cargador.MapStateAction
import com.dorvivik.feature.search.SearchViewModel
import java.util.Locale

/**
 * Receives every piece of state and every callback from its caller as constructor properties. Most
 * of them are read on every call of invoke, either to pick a branch or to build callbacks. The
 * class is itself a function of (k0.m_2, Int), so it can be passed wherever such a lambda is
 * expected.
 */
class SearchScreenContent(
    val backdropEnabled: Boolean,
    val type: String?,
    val detail: DetalleDeBusqueda?,
    val viewModel: SearchViewModel,
    val categoryState: k0.d1_2<String?>,
    val resultsState: k0.d1_2<*>,
    val navigator: a9.d0_2,
    val uiState: Map<*, *>,
    val current: List<*>,
    val selectedResult: k0.c1_2,
    val active: List<*>,
    val history: k0.c1_2,
    val index: k0.d1_2<*>,
    val readText: k0.d1_2<SearchUiState>,
    val onItemClick: Function1<*, *>,
    val onClose: Function2<*, *, *>,
    val onBack: ResultadoBusqueda?,
    val isScopeOpen: Boolean,
    val onSelect: k0.d1_2<ResultListOptions>,
    focusState: e8.c_2<*>,
    val totalState: k0.d1_2<Boolean>,
    val isLoading: PendingResultGate,
    val savedSearches: PendingResultGate,
    val pendingDetail: PendingResultGate,
    val onLoadMore: k0.v2_2<Boolean>,
    val scrollState: k0.v2_2<List<*>>,
    val onLoad: k0.d1_2<*>,
    val scopeTotals: Map<*, *>,
    val onReport: Function1<*, *>,
    val detailTitle: String?,
    val showSummary: Boolean,
    val resultFocus: PendingResultGate,
    val categoryFocus: k0.d1_2<*>,
    val categoryDetail: k0.d1_2<CategoryDetail?>,
) : (k0.m_2, Int) -> Unit {
    /**
     * Shadows the focusState constructor parameter and exposes it as a List<*>, which is only
     * possible because e8.c_2 is assignable to List. It is passed as-is to SubmitSearchAction,
     * ScopeSubmitAction, ResultFocusCallback and resultList.
     */
    val focusState: List<*> = focusState

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: k0.m_2, changed: Int) {
        val composerImpl = composer as k0.q_2
        // The two arguments are bit 0 of changed and whether its low two bits differ from 2. For
        // example, changed = 2 yields (0, false), while changed = 0 or 3 yields a true second
        // argument. When P returns false, the whole screen is skipped and only S runs.
        if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
            // This same fill element is reused for the root, the scope box, the content box and
            // the dialog box, so all four share one size modifier instance.
            val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
            val rootModifier = androidx.compose.foundation.a_2.b(fillMaxSize, screenBackground, d1.o_2.a)
            val topStart = w0.b_2.a
            val rootPolicy = v.o_2.d(topStart)
            // The key hash, the local map and the materialized modifier are all read before c0 is
            // called. Every later node repeats this exact order.
            val rootKeyHash = composerImpl.P
            val rootLocalMap = composerImpl.m()
            val rootMaterialized = w0.n_2.b(composerImpl, rootModifier)
            // createNode and the four setters read below are fetched once and reused for every
            // node in this method. That is why later nodes reference them without reading them
            // again.
            val createNode = v1.e_2.b
            composerImpl.c0()
            // O chooses between creating a node with createNode and calling m0. The same flag also
            // forces the key-hash write a few steps further down.
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.m0()
            }
            val setMeasurePolicy = v1.e_2.e
            k0.b_2.p(rootPolicy, composerImpl, setMeasurePolicy)
            val setLocalMap = v1.e_2.d
            k0.b_2.p(rootLocalMap, composerImpl, setLocalMap)
            val setKeyHash = v1.e_2.f
            // The key-hash setter runs when O is set or when the stored value differs from
            // rootKeyHash. An unchanged hash therefore skips the write.
            if (composerImpl.O || composerImpl.M() != rootKeyHash) {
                i4.a_2.w(rootKeyHash, composerImpl, rootKeyHash, setKeyHash)
            }
            val setModifier = v1.e_2.c
            k0.b_2.p(rootMaterialized, composerImpl, setModifier)

            // Backdrop of the selected result, except for live channels.
            if (backdropEnabled && type != "live") {
                // Both branches call Y with their own integer and end with p(false). The open and
                // close calls stay paired whichever branch runs. The else integer 1634044697 is
                // reused by the category and dialog branches below.
                composerImpl.Y(1650677282)
                // The detail's own backdrop wins, and onBack's backdrop is used only when that is
                // null. When detail itself is null the URL is null even if onBack has one. For
                // example, detail.backdropUrl = null with onBack.backdropUrl = "x" gives "x".
                val backdropUrl = if (detail != null) {
                    detail.backdropUrl ?: onBack?.backdropUrl
                } else {
                    null
                }
                BackdropDoWorkContinuation(backdropUrl, composerImpl, 6)
                composerImpl.p(false)
            } else {
                composerImpl.Y(1634044697)
                composerImpl.p(false)
            }

            val paddingHorizontal = contentPaddingHorizontal
            val paddingTop = contentPaddingTop
            val baseModifier = w0.j_2.a
            // The column is offset by the shared horizontal and top paddings and given 327f
            // through d_2.j. The scope box below reuses the same two paddings, in a different
            // argument order, with a 411f leading offset.
            val columnModifier = androidx.compose.foundation.layout.d_2.j(
                androidx.compose.foundation.layout.a_2.m(baseModifier, paddingHorizontal, paddingTop, 0.0f, 0.0f, 12),
                327f,
            )
            val verticalArrangement = v.i_2.b
            val startAlignment = w0.b_2.m
            val columnPolicy = v.t_2.a(verticalArrangement, startAlignment, composerImpl, 0)
            val columnKeyHash = composerImpl.P
            val columnLocalMap = composerImpl.m()
            val columnMaterialized = w0.n_2.b(composerImpl, columnModifier)
            composerImpl.c0()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.m0()
            }
            k0.b_2.p(columnPolicy, composerImpl, setMeasurePolicy)
            k0.b_2.p(columnLocalMap, composerImpl, setLocalMap)
            if (composerImpl.O || composerImpl.M() != columnKeyHash) {
                i4.a_2.w(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
            }
            k0.b_2.p(columnMaterialized, composerImpl, setModifier)

            val titleColor = titleTextColor()
            val typography = y6.w2_2.a
            // A size of 9 and a spacing of 2.5 are converted through c_2.L and c_2.K before being
            // passed to the title text call along with the title colour and weight.
            val titleSize = android.support.v4.media.session.c_2.L(9)
            val titleWeight = i2.k_2.g
            val titleSpacing = android.support.v4.media.session.c_2.K(2.5)
            y6.m2_2.a(
                "BUSCAR", null, titleColor, titleSize, titleWeight, i2.r_2.c, titleSpacing, null, 0L, 0, false, 0, 0,
                null, null, null, composerImpl, 12782598, 0, 261906,
            )
            // Spacers of 9f and 10f put fixed gaps above and below the header.
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 9f))
            // The header shows the query from the current readText snapshot, so a new query value
            // there updates it directly.
            SearchHeader(readText.value.query, composerImpl, 0)
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 10f))

            val viewModelChanged = composerImpl.i(viewModel)
            var onQueryChange = composerImpl.M()
            val empty = k0.l_2.a
            // This is the reuse rule every callback below follows. A new instance is built and
            // stored only when a dependency check returns true or the stored slot still holds the
            // `empty` sentinel, as it does the first time. Otherwise the stored instance is cast
            // and passed on.
            if (viewModelChanged || onQueryChange === empty) {
                onQueryChange = ViewModelCallback(viewModel, 0)
                composerImpl.j0(onQueryChange)
            }
            val selectedChanged = composerImpl.g(selectedResult)
            var onFocusIndex = composerImpl.M()
            if (selectedChanged || onFocusIndex === empty) {
                // This callback depends on selectedResult alone, so only a change reported for
                // selectedResult replaces it.
                onFocusIndex = androidx.room.b_2(selectedResult, 17)
                composerImpl.j0(onFocusIndex)
            }
            // Kotlin's Boolean `or` is eager, so every dependency check runs on every pass instead
            // of stopping at the first true. pendingDetail is handed to SubmitSearchAction but is
            // not in this list, so a new pendingDetail alone does not rebuild onSubmit.
            val submitChanged = composerImpl.h(backdropEnabled) or composerImpl.h(isScopeOpen) or
                composerImpl.g(onSelect) or composerImpl.i(focusState) or composerImpl.g(resultsState) or
                composerImpl.g(index) or composerImpl.g(readText) or composerImpl.i(uiState) or
                composerImpl.i(viewModel)
            var onSubmit = composerImpl.M()
            if (submitChanged || onSubmit === empty) {
                onSubmit = SubmitSearchAction(
                    viewModel, backdropEnabled, isScopeOpen, pendingDetail, focusState, uiState, onSelect,
                    resultsState, readText, index,
                )
                composerImpl.j0(onSubmit)
            }
            var onSavedSearches = composerImpl.M()
            // There is no dependency check here. This action is built the first time only and
            // keeps the savedSearches gate it was created with.
            if (onSavedSearches === empty) {
                onSavedSearches = GateAction(savedSearches, 3)
                composerImpl.j0(onSavedSearches)
            }
            // The search bar receives the current list plus four callbacks. Its two
            // single-argument callbacks and two no-argument callbacks are cast from the stored Any
            // values.
            SearchBar(
                current,
                onQueryChange as (Any?) -> Unit,
                onFocusIndex as (Any?) -> Unit,
                onSubmit as () -> Unit,
                onSavedSearches as () -> Unit,
                composerImpl,
                24576,
            )

            // Saved searches, shown below the search bar.
            if (onLoadMore.value && scrollState.value.isNotEmpty()) {
                // The panel appears only when onLoadMore is true and the saved list is non-empty.
                // An empty list hides it even when the flag is set.
                composerImpl.Y(-1435088643)
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 17f))
                val savedQueries = scrollState.value
                val setQueryChanged = composerImpl.i(viewModel)
                var setQuery = composerImpl.M()
                if (setQueryChanged || setQuery === empty) {
                    // This is a bound method reference on viewModel, so it is rebuilt whenever the
                    // viewModel check reports a change.
                    setQuery = viewModel::setQuery
                    composerImpl.j0(setQuery)
                }
                val dialogChanged = composerImpl.g(totalState)
                var openDialog = composerImpl.M()
                if (dialogChanged || openDialog === empty) {
                    // Built from totalState, the same flag whose value later decides whether the
                    // clear-history dialog is shown.
                    openDialog = StateToggleAction(totalState, 11)
                    composerImpl.j0(openDialog)
                }
                // The element at selectedResult's index must exist and be a PendingResultGate. An
                // index outside current throws IndexOutOfBoundsException, and any other element
                // type throws ClassCastException.
                val firstFocus = current[(selectedResult as k0.j1_2).g()] as PendingResultGate
                // The second focus target is looked up the same way, using an index returned by
                // ScopeFocus.clamp.
                val secondFocus = current[ScopeFocus.clamp(v4.r_2.G(ScopeFocus.order), 1)] as PendingResultGate
                historyPanel(
                    savedQueries,
                    setQuery as (Any?) -> Unit,
                    openDialog as () -> Unit,
                    isLoading,
                    savedSearches,
                    firstFocus,
                    secondFocus,
                    composerImpl,
                    27648,
                )
            } else {
                // This branch opens an empty group with its own key. The shared p(false) after the
                // if closes whichever group was opened.
                composerImpl.Y(-1453777489)
            }
            composerImpl.p(false)
            // p(true) closes the column node opened after the backdrop.
            composerImpl.p(true)

            // The scope box is padded by the shared paddings and filled to full size, and then
            // wrapped with the focus-change callback.
            val scopeModifier = androidx.compose.foundation.layout.a_2
                .m(baseModifier, 411f, paddingTop, paddingHorizontal, 0.0f, 8)
                .c(fillMaxSize)
            var onFocusChanged = composerImpl.M()
            // Built only once, from onLoad, with no dependency check, so later changes to onLoad
            // are not picked up.
            if (onFocusChanged === empty) {
                onFocusChanged = FocusStateUpdater(onLoad, 7)
                composerImpl.j0(onFocusChanged)
            }
            val focusModifier = androidx.compose.ui.focus.a_2.c(scopeModifier, onFocusChanged as (Any?) -> Unit)
            val scopePolicy = v.o_2.d(topStart)
            val scopeKeyHash = composerImpl.P
            val scopeLocalMap = composerImpl.m()
            val scopeMaterialized = w0.n_2.b(composerImpl, focusModifier)
            composerImpl.c0()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.m0()
            }
            k0.b_2.p(scopePolicy, composerImpl, setMeasurePolicy)
            k0.b_2.p(scopeLocalMap, composerImpl, setLocalMap)
            if (composerImpl.O || composerImpl.M() != scopeKeyHash) {
                i4.a_2.w(scopeKeyHash, composerImpl, scopeKeyHash, setKeyHash)
            }
            k0.b_2.p(scopeMaterialized, composerImpl, setModifier)

            // The scope shown by the category row and the setScope callback both come from the
            // same readText and viewModel as the search bar.
            val scope = readText.value.scope
            val setScopeChanged = composerImpl.i(viewModel)
            var setScope = composerImpl.M()
            if (setScopeChanged || setScope === empty) {
                setScope = viewModel::setScope
                composerImpl.j0(setScope)
            }
            val focusListChanged = composerImpl.i(current) or composerImpl.g(selectedResult)
            var onFocusSearch = composerImpl.M()
            if (focusListChanged || onFocusSearch === empty) {
                // FocusListAction is built with 0 here and with 1 for onFocusBack below. Both
                // depend on current and selectedResult.
                onFocusSearch = FocusListAction(0, current, selectedResult)
                composerImpl.j0(onFocusSearch)
            }
            // This uses the same checks as submitChanged except for viewModel, because
            // ScopeSubmitAction does not take the view model. As with onSubmit, a change to
            // pendingDetail alone does not rebuild it.
            val scopeSubmitChanged = composerImpl.h(backdropEnabled) or composerImpl.h(isScopeOpen) or
                composerImpl.g(onSelect) or composerImpl.i(focusState) or composerImpl.g(resultsState) or
                composerImpl.g(index) or composerImpl.g(readText) or composerImpl.i(uiState)
            var onScopeSubmit = composerImpl.M()
            if (scopeSubmitChanged || onScopeSubmit === empty) {
                onScopeSubmit = ScopeSubmitAction(
                    backdropEnabled, isScopeOpen, pendingDetail, focusState, uiState, onSelect, resultsState,
                    readText, index,
                )
                composerImpl.j0(onScopeSubmit)
            }
            categoryRow(
                scope,
                setScope as (Any?) -> Unit,
                scopeTotals,
                onFocusSearch as () -> Unit,
                onScopeSubmit as () -> Unit,
                composerImpl,
                0,
            )

            // The content box starts 50f below the top of the scope box and fills the rest of it.
            val contentModifier = androidx.compose.foundation.layout.a_2
                .m(baseModifier, 0.0f, 50f, 0.0f, 0.0f, 13)
                .c(fillMaxSize)
            val contentPolicy = v.o_2.d(topStart)
            val contentKeyHash = composerImpl.P
            val contentLocalMap = composerImpl.m()
            val contentMaterialized = w0.n_2.b(composerImpl, contentModifier)
            composerImpl.c0()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.m0()
            }
            k0.b_2.p(contentPolicy, composerImpl, setMeasurePolicy)
            k0.b_2.p(contentLocalMap, composerImpl, setLocalMap)
            if (composerImpl.O || composerImpl.M() != contentKeyHash) {
                i4.a_2.w(contentKeyHash, composerImpl, contentKeyHash, setKeyHash)
            }
            k0.b_2.p(contentMaterialized, composerImpl, setModifier)

            // The branches are tested in order, so loading wins over everything else. Next comes
            // "not searched yet", then the catalog-read failure when masPeliculas is true and
            // totalResults is 0, then the no-results text when backdropEnabled is false, and
            // finally the result list. For example, searched = true, masPeliculas = false and
            // backdropEnabled = false shows "Sin resultados".
            if (readText.value.loading) {
                composerImpl.Y(-841809819)
                // The loading message gets its own column node, which is why this branch closes
                // with p(true) for the node and then p(false) for its group.
                val loadingPolicy = v.t_2.a(verticalArrangement, startAlignment, composerImpl, 0)
                val loadingKeyHash = composerImpl.P
                val loadingLocalMap = composerImpl.m()
                val loadingMaterialized = w0.n_2.b(composerImpl, baseModifier)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(createNode)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(loadingPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(loadingLocalMap, composerImpl, setLocalMap)
                if (composerImpl.O || composerImpl.M() != loadingKeyHash) {
                    i4.a_2.w(loadingKeyHash, composerImpl, loadingKeyHash, setKeyHash)
                }
                k0.b_2.p(loadingMaterialized, composerImpl, setModifier)
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 40f))
                showText("Buscando…", null, 0.0f, composerImpl, 6, 6)
                composerImpl.p(true)
                composerImpl.p(false)
            } else if (!readText.value.searched) {
                composerImpl.Y(-841805173)
                // Locale.ROOT keeps the lowercasing independent of the device language. For
                // example, a label "Películas" becomes "películas" in the prompt.
                val scopeLabel = readText.value.scope.label.lowercase(Locale.ROOT)
                ActionButton("Escribe para buscar en $scopeLabel.", null, null, null, null, composerImpl, 0, 30)
                composerImpl.p(false)
            } else if (readText.value.masPeliculas && readText.value.totalResults == 0) {
                composerImpl.Y(-841791697)
                // Without an open scope, the error button gets no report action. With one, the
                // action is built from onReport and rebuilt when onReport reports a change.
                val reportAction: (() -> Unit)?
                if (!isScopeOpen) {
                    composerImpl.Y(-325569632)
                    composerImpl.p(false)
                    reportAction = null
                } else {
                    composerImpl.Y(-325534787)
                    val reportChanged = composerImpl.g(onReport)
                    var report = composerImpl.M()
                    if (reportChanged || report === empty) {
                        report = ReportStepAction(4, onReport)
                        composerImpl.j0(report)
                    }
                    reportAction = report as () -> Unit
                    composerImpl.p(false)
                }
                val retryChanged = composerImpl.i(scopeTotals) or composerImpl.g(readText)
                var retry = composerImpl.M()
                if (retryChanged || retry === empty) {
                    // The retry action depends on scopeTotals and readText. pendingDetail is
                    // passed to the button directly and is not part of any dependency check here.
                    retry = MapStateAction(scopeTotals, readText, 12)
                    composerImpl.j0(retry)
                }
                ActionButton(
                    "No se ha podido leer el catálogo",
                    "La búsqueda puede estar incompleta. Se vuelve a intentar sola.",
                    reportAction,
                    pendingDetail,
                    retry as () -> Unit,
                    composerImpl,
                    3126,
                    0,
                )
                composerImpl.p(false)
            } else if (!backdropEnabled) {
                composerImpl.Y(-841753118)
                ActionButton(
                    "Sin resultados para '" + readText.value.consultaBuscada + "'.",
                    null, null, null, null, composerImpl, 0, 30,
                )
                composerImpl.p(false)
            } else {
                composerImpl.Y(-324398916)
                // A card for the selected result replaces the summary whenever both type and
                // onBack are present. Otherwise the summary is drawn only when type is set and
                // showSummary is true.
                if (type != null && onBack != null) {
                    composerImpl.Y(-324362398)
                    SelectedResultCard(type, onBack, detailTitle, detail, null, composerImpl, 0, 16)
                    composerImpl.p(false)
                } else {
                    if (type != null && showSummary) {
                        composerImpl.Y(-324141368)
                        // When isCountCapped reports true the count is prefixed. For example, 200
                        // capped shows "más de 200", and 12 uncapped shows "12".
                        val count = resultCount(readText, type)
                        ResultSummary(
                            type,
                            if (isCountCapped(readText, type)) "más de $count" else count.toString(),
                            readText.value.consultaBuscada,
                            composerImpl,
                            0,
                        )
                    } else {
                        composerImpl.Y(-346319419)
                    }
                    composerImpl.p(false)
                }
                val stateChanged = composerImpl.g(readText)
                var onStateEvent = composerImpl.M()
                if (stateChanged || onStateEvent === empty) {
                    onStateEvent = UiStateCallback(readText)
                    composerImpl.j0(onStateEvent)
                }
                // state and options are read as plain values for this pass. Their callbacks are
                // separate instances, checked against their own dependency lists.
                val state = readText.value
                val options = onSelect.value
                val optionsChanged = composerImpl.g(onSelect)
                var onOptionsChange = composerImpl.M()
                if (optionsChanged || onOptionsChange === empty) {
                    onOptionsChange = OptionsCallback(onSelect, 0)
                    composerImpl.j0(onOptionsChange)
                }
                val resultsChanged = composerImpl.g(resultsState) or composerImpl.g(index) or composerImpl.g(readText)
                var onResultsEvent = composerImpl.M()
                if (resultsChanged || onResultsEvent === empty) {
                    onResultsEvent = TripleStateCallback(resultsState, readText, index, 12)
                    composerImpl.j0(onResultsEvent)
                }
                val focusBackChanged = composerImpl.i(current) or composerImpl.g(selectedResult)
                var onFocusBack = composerImpl.M()
                if (focusBackChanged || onFocusBack === empty) {
                    onFocusBack = FocusListAction(1, current, selectedResult)
                    composerImpl.j0(onFocusBack)
                }
                val resultFocusChanged = composerImpl.i(focusState) or composerImpl.g(resultFocus) or
                    composerImpl.g(resultsState) or composerImpl.i(uiState)
                var onResultFocus = composerImpl.M()
                if (resultFocusChanged || onResultFocus === empty) {
                    // This callback depends on focusState, resultFocus, resultsState and uiState.
                    // A change reported for any of them replaces it.
                    onResultFocus = ResultFocusCallback(focusState, resultFocus, uiState, resultsState)
                    composerImpl.j0(onResultFocus)
                }
                val selectChanged = composerImpl.i(viewModel) or composerImpl.g(resultsState) or
                    composerImpl.g(index) or composerImpl.g(readText) or composerImpl.g(onItemClick) or
                    composerImpl.g(onClose)
                var onResultSelect = composerImpl.M()
                if (selectChanged || onResultSelect === empty) {
                    // Opening a result from the main list depends on six inputs. The category list
                    // further down uses a similar callback, CategoryResultCallback, which is also
                    // rebuilt when the category changes.
                    onResultSelect = ResultSelectCallback(viewModel, onItemClick, onClose, resultsState, readText, index)
                    composerImpl.j0(onResultSelect)
                }
                val openChanged = composerImpl.g(categoryState) or composerImpl.g(history) or
                    composerImpl.g(categoryFocus) or composerImpl.g(readText) or composerImpl.g(resultsState) or
                    composerImpl.g(index)
                var onCategoryOpen = composerImpl.M()
                if (openChanged || onCategoryOpen === empty) {
                    // Opening a category needs categoryState, history, categoryFocus and the
                    // result state. Later the full-list branch reads categoryState to decide
                    // whether to show.
                    onCategoryOpen = CategoryOpenCallback(
                        categoryState, history, readText, categoryFocus, resultsState, index,
                    )
                    composerImpl.j0(onCategoryOpen)
                }
                resultList(
                    focusState,
                    type,
                    onStateEvent as (Any?) -> Unit,
                    state,
                    options,
                    uiState,
                    onOptionsChange as (Any?, Any?) -> Unit,
                    onResultsEvent as (Any?) -> Unit,
                    onFocusBack as () -> Unit,
                    onResultFocus as (Any?, Any?) -> Unit,
                    onResultSelect as (Any?, Any?) -> Unit,
                    onCategoryOpen as (Any?) -> Unit,
                    composerImpl,
                    0,
                )
                composerImpl.p(false)
            }
            // The two p(true) calls close the content box and then the scope box, in that order.
            composerImpl.p(true)
            composerImpl.p(true)

            // Full list of one category ("vod", "series" or live).
            val category = categoryState.value
            if (category != null) {
                composerImpl.Y(1657861935)
                // Only "vod" and "series" are matched by name. Any other non-null category value
                // falls through to liveResults.
                val categoryResults = if (category == "vod") {
                    readText.value.vodResults
                } else if (category == "series") {
                    readText.value.seriesResults
                } else {
                    readText.value.liveResults
                }
                // The upper bound passed with the focused index is lastIndex, or 0 for an empty
                // list, so the bounds never invert. For example, a size of 0 gives 0..0 and a size
                // of 5 gives 0..4.
                val focusedIndex = (history as k0.j1_2).g()
                val lastIndex = categoryResults.size - 1
                val selected = s.a_2.h(focusedIndex, 0, if (lastIndex < 0) 0 else lastIndex)
                // The lookup is cast to a nullable result, so resultId is null when no result is
                // found at the selected position.
                val result = d8.n_2.z0(selected, categoryResults) as ResultadoBusqueda?
                val resultId: Int? = result?.id
                val effectChanged = composerImpl.i(result) or composerImpl.i(viewModel) or composerImpl.g(category)
                var loadDetail = composerImpl.M()
                if (effectChanged || loadDetail === empty) {
                    loadDetail = LoadDetailEffect(result, viewModel, category, null)
                    composerImpl.j0(loadDetail)
                }
                // category and resultId are passed alongside loadDetail. loadDetail is rebuilt
                // when result, viewModel or category reports a change, and is created with a null
                // final argument.
                k0.k0_2.e(category, resultId, loadDetail as suspend a9.d0_2.() -> Unit, composerImpl)
                val backChanged = composerImpl.g(categoryState) or composerImpl.g(resultsState) or
                    composerImpl.i(navigator) or composerImpl.i(uiState) or composerImpl.i(current) or
                    composerImpl.g(selectedResult)
                var onCategoryBack = composerImpl.M()
                if (backChanged || onCategoryBack === empty) {
                    // The back action needs navigator, categoryState, resultsState, uiState,
                    // current and selectedResult. It is passed with true to v4.r_2.d.
                    onCategoryBack = CloseCategoryAction(
                        navigator, categoryState, resultsState, uiState, current, selectedResult,
                    )
                    composerImpl.j0(onCategoryBack)
                }
                v4.r_2.d(true, onCategoryBack as () -> Unit, composerImpl, 6, 0)
                val searchedQuery = readText.value.consultaBuscada
                val count = resultCount(readText, category)
                val countText = if (isCountCapped(readText, category)) "más de $count" else count.toString()
                // The list has more to show when the total count exceeds the number of loaded
                // results, or when the count is capped. For example, a count of 30 with 20 loaded
                // gives true, and a count of 20 with 20 loaded and no cap gives false.
                val hasMore = if (resultCount(readText, category) <= categoryResults.size &&
                    !isCountCapped(readText, category)
                ) {
                    false
                } else {
                    true
                }
                // The loaded detail only applies to the currently focused result.
                var shown = categoryDetail.value
                val shownDetail: DetalleDeBusqueda?
                if (shown != null) {
                    if (shown.category != category || result == null || shown.detail.id != result.id) {
                        shown = null
                    }
                    shownDetail = if (shown != null) shown.detail else null
                } else {
                    shownDetail = null
                }
                val keyedChanged = composerImpl.g(category) or composerImpl.i(active)
                var onKeyed = composerImpl.M()
                if (keyedChanged || onKeyed === empty) {
                    // This callback is rebuilt when category or the active list reports a change.
                    onKeyed = KeyedListCallback(23, category, active)
                    composerImpl.j0(onKeyed)
                }
                // The Int selected position is checked with e, while the lists are checked with i.
                // A new focused position alone is enough to rebuild the indexed callback.
                val indexedChanged = composerImpl.g(history) or composerImpl.e(selected) or
                    composerImpl.i(categoryResults)
                var onIndexed = composerImpl.M()
                if (indexedChanged || onIndexed === empty) {
                    onIndexed = IndexedListCallback(selected, categoryResults, history)
                    composerImpl.j0(onIndexed)
                }
                val categoryResultChanged = composerImpl.i(viewModel) or composerImpl.g(resultsState) or
                    composerImpl.g(index) or composerImpl.g(readText) or composerImpl.g(onItemClick) or
                    composerImpl.g(onClose) or composerImpl.g(category)
                var onCategoryResult = composerImpl.M()
                if (categoryResultChanged || onCategoryResult === empty) {
                    onCategoryResult = CategoryResultCallback(
                        category, viewModel, onItemClick, onClose, resultsState, readText, index,
                    )
                    composerImpl.j0(onCategoryResult)
                }
                // The category screen receives the count text, the hasMore flag, the selected
                // position and the filtered detail computed above. It also receives three
                // callbacks, for the keyed list, the index and result selection.
                CategoryDetailScreen(
                    category,
                    searchedQuery,
                    categoryResults,
                    countText,
                    hasMore,
                    selected,
                    shownDetail,
                    onKeyed as (Any?) -> Unit,
                    onIndexed as (Any?) -> Unit,
                    onCategoryResult as (Any?) -> Unit,
                    composerImpl,
                    0,
                )
                // Closes the category group. The else branch opens and closes an empty group with
                // the shared key.
                composerImpl.p(false)
            } else {
                composerImpl.Y(1634044697)
                composerImpl.p(false)
            }

            // Confirmation before clearing the whole search history.
            if (totalState.value) {
                composerImpl.Y(1659442005)
                var focusProperties = composerImpl.M()
                // Built once, with no dependency check, and applied to the dialog's full-size
                // container.
                if (focusProperties === empty) {
                    focusProperties = FocusPropertiesBlock(18)
                    composerImpl.j0(focusProperties)
                }
                val dialogModifier = androidx.compose.foundation.a_2.g(
                    androidx.compose.ui.focus.a_2.a(fillMaxSize, focusProperties as (Any?) -> Unit),
                )
                val dialogPolicy = v.o_2.d(topStart)
                val dialogKeyHash = composerImpl.P
                val dialogLocalMap = composerImpl.m()
                val dialogMaterialized = w0.n_2.b(composerImpl, dialogModifier)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(createNode)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(dialogPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(dialogLocalMap, composerImpl, setLocalMap)
                if (composerImpl.O || composerImpl.M() != dialogKeyHash) {
                    i4.a_2.w(dialogKeyHash, composerImpl, dialogKeyHash, setKeyHash)
                }
                k0.b_2.p(dialogMaterialized, composerImpl, setModifier)
                val savedCount = scrollState.value.size
                // Any count of 1 or less uses the singular text, including 0. For example, 3 saved
                // searches produce "Se borrarán las 3 búsquedas guardadas. No se puede deshacer."
                val message = if (savedCount <= 1) {
                    "Se borrará la única búsqueda guardada. No se puede deshacer."
                } else {
                    "Se borrarán las " + savedCount + " búsquedas guardadas. No se puede deshacer."
                }
                val confirmChanged = composerImpl.i(viewModel) or composerImpl.g(totalState) or
                    composerImpl.i(navigator) or composerImpl.i(current) or composerImpl.g(selectedResult)
                var onConfirm = composerImpl.M()
                if (confirmChanged || onConfirm === empty) {
                    // The confirm action is variant 2 and is the only one of the pair that takes
                    // the view model. It is rebuilt when viewModel, totalState, navigator, current
                    // or selectedResult reports a change.
                    onConfirm = DialogAction(viewModel, current, totalState, navigator, selectedResult, 2)
                    composerImpl.j0(onConfirm)
                }
                val dismissChanged = composerImpl.g(totalState) or composerImpl.i(navigator) or
                    composerImpl.i(current) or composerImpl.g(selectedResult)
                var onDismiss = composerImpl.M()
                if (dismissChanged || onDismiss === empty) {
                    // The dismiss action is variant 3 and takes isLoading. isLoading is not in the
                    // dismiss dependency list, so a new isLoading alone keeps the stored action.
                    onDismiss = DialogAction(isLoading, totalState, navigator, current, selectedResult, 3)
                    composerImpl.j0(onDismiss)
                }
                // The dialog uses fixed Spanish texts, the pluralized message, and the two actions
                // for confirming and cancelling.
                ConfirmDialog(
                    "BUSCADOR · HISTORIAL",
                    "¿Borrar todo el historial?",
                    message,
                    "Borrar todo",
                    onConfirm as () -> Unit,
                    onDismiss as () -> Unit,
                    "Cancelar",
                    false,
                    null,
                    composerImpl,
                    1575990,
                    384,
                )
                // p(true) closes the dialog's container node. Only the true branch opened one, so
                // the else branch has nothing to close here.
                composerImpl.p(true)
            } else {
                composerImpl.Y(1634044697)
            }
            // p(false) closes whichever dialog group was opened by Y, and the final p(true) closes
            // the root node.
            composerImpl.p(false)
            composerImpl.p(true)
        } else {
            // S runs only on the path where P returned false, and nothing else in the screen is
            // built on that path.
            composerImpl.S()
        }
    }
}
